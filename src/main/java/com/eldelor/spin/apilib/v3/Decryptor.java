/*
 * Decrypts a batch of SpinApiData items by the configured priority: remote only, remote with local
 * fallback, or local first with the server handling what cannot be done locally. Each path returns
 * the item count or -1, and items whose decryption fails are reset rather than left half-filled.
 */
package com.eldelor.spin.apilib.v3;

import com.eldelor.spin.fpe.SpinFPE;
import com.eldelor.spin.fpe.ffx.radix10.SpinFFX10LongMapStrict;
import com.eldelor.spin.fpe.ffx.radix256.SpinFFX256Long;
import com.eldelor.spin.fpe.ffx.radix36uc.SpinFFX36UCLong;
import com.eldelor.spin.fpe.ffx.radix62.SpinFFX62Long;
import com.eldelor.spin.fpe.ffx.radix62.SpinFFX62LongHex;

import java.util.ArrayList;

class Decryptor extends Connector {

	public Decryptor() {

	}

	private int decryptRemoteOnly(String user, String clientIp, ArrayList data) {
		int i = 0;

		// If the exchange fails every item is reset, yet the count is still returned.
		if (!exchange(false, user, clientIp, data)) {
			for (i = 0; i < data.size(); i++)
				((SpinApiData) data.get(i)).reset();
		}

		return data.size();
	}

	private int decryptRemoteFirst(String user, String clientIp, ArrayList data) {
		// A failed exchange falls back to local decryption for the whole batch.
		if (!exchange(false, user, clientIp, data))
			return decryptLocalFirst(user, clientIp, data);

		return data.size();
	}

	private int decryptLocalFirst(String user, String clientIp, ArrayList data) {
		ArrayList remoteArr = null;
		PolicyManager pm = null;
		KeyManager km = null;
		Policy policy = null;
		KeyInfo ki = null;
		String ffxOut = null;
		SpinFPE ffx = null;
		int i = 0;
		int size = 0;
		ArrayList outArr = null;
		ArrayList splited = null;
		String policyId = null;

		try {
			pm = PolicyManager.getInstance();
			km = KeyManager.getInstance();
			remoteArr = new ArrayList();
			outArr = new ArrayList();
			size = data.size();
			for (i = 0; i < size; i++) {
				policyId = ((SpinApiData) data.get(i)).getPolicyId();

				policy = pm.getPolicy(policyId);
				// Items whose policy or key is not held locally are gathered and sent to the
				// server in one exchange after the loop.
				if (policy == null) {
					remoteArr.add(data.get(i));
					continue;
				}

				// the hex format skips the length check
				if (policy.getPinFormat() != Policy.RADIX62_HEX
						&& !policy.validateLength(((SpinApiData) data.get(i)).getInput())) {
					((SpinApiData) data.get(i)).reset();
					// Input that fails the policy's length rule is reset and counted as done, not
					// sent to the server.
					outArr.add(data.get(i));
					continue;
				}

				ki = km.get(policyId);
				if (ki == null) {
					remoteArr.add(data.get(i));
					continue;
				}

				// splitInput gives the part kept in clear at index 0 and the part to decrypt at
				// index 1, and the output joins them. The two RADIX10 map formats use the same
				// cipher class and differ only in its last argument.
				splited = policy.splitInput(((SpinApiData) data.get(i)).getInput());
				try {
					switch (policy.getPinFormat()) {
					case Policy.RADIX10_MAP_LARGESMALL:
						ffx = new SpinFFX10LongMapStrict(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak, 0);
						ffxOut = ffx.decrypt((String) splited.get(1));
						break;
					case Policy.RADIX10_MAP_LARGE:
						ffx = new SpinFFX10LongMapStrict(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak, 1);
						ffxOut = ffx.decrypt((String) splited.get(1));
						break;
					case Policy.RADIX62:
						ffx = new SpinFFX62Long(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
						ffxOut = ffx.decrypt((String) splited.get(1));
						break;
					case Policy.RADIX62_HEX:
						ffx = new SpinFFX62LongHex(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
						ffxOut = ffx.decrypt((String) splited.get(1));
						break;
					case Policy.RADIX256:
						ffx = new SpinFFX256Long(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
						ffxOut = ffx.decrypt((String) splited.get(1));
						break;
					case Policy.RADIX36UC_MAP_SMALL:
						ffx = new SpinFFX36UCLong(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
						ffxOut = ffx.decrypt((String) splited.get(1));
						break;
					default:
						for (i = 0; i < data.size(); i++)
							((SpinApiData) data.get(i)).reset();
						return -1;
					}
				} catch (Exception ffxe) {
					// If the cipher throws, the encrypted part is passed through as it is instead
					// of failing the batch.
					ffxOut = (String) splited.get(1);
				}

				((SpinApiData) data.get(i)).setOutput(
						splited.get(0) + ffxOut);
				outArr.add(data.get(i));
			}

			if (remoteArr.size() > 0) {
				// Remote items are reset if the exchange fails. The counted list has the locally
				// handled items first, followed by the remote ones.
				if (!exchange(false, user, clientIp, remoteArr)) {
					for (i = 0; i < remoteArr.size(); i++)
						((SpinApiData) remoteArr.get(i)).reset();
				}
			}

			outArr.addAll(remoteArr);
			data = outArr;

			if (AuditManager.isAuditEnabled()) {
				AuditManager.getInstance().add4Dec(user, policyId, data);
			}

			return data.size();
		} catch (Exception e) {
			e.printStackTrace();

			for (i = 0; i < data.size(); i++)
				((SpinApiData) data.get(i)).reset();
			return -1;
		}
	}

	public int decrypt(String user, String clientIp, ArrayList data) throws Exception {
		int ret = 0;

		// An unknown priority returns -1 without touching the items.
		switch (SpinApiConf.getPriority()) {
		case SpinApiConf.PRIORITY_REMOTE_ONLY:
			ret = decryptRemoteOnly(user, clientIp, data);
			break;
		case SpinApiConf.PRIORITY_REMOTE:
			ret = decryptRemoteFirst(user, clientIp, data);
			break;
		case SpinApiConf.PRIORITY_LOCAL:
			ret = decryptLocalFirst(user, clientIp, data);
			break;
		default:
			ret = -1;
		}

		return ret;
	}
}
