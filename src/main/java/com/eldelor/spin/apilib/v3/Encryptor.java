/*
 * Encrypts a batch of SpinApiData items under one of three configured strategies: remote only,
 * remote with a local fallback, or local first with the remote path for the rest. The local path
 * looks up each item's Policy and KeyInfo, splits the input into a kept prefix and a suffix, and
 * encrypts the suffix with the format-preserving cipher that the policy's pin format selects.
 * Items that cannot be handled locally are collected and sent together through one exchange call.
 * Failed items are reset rather than removed, so a successful run returns the batch size.
 */
package com.eldelor.spin.apilib.v3;

import com.eldelor.spin.fpe.SpinFPE;
import com.eldelor.spin.fpe.ffx.radix10.SpinFFX10LongMapStrict;
import com.eldelor.spin.fpe.ffx.radix256.SpinFFX256Long;
import com.eldelor.spin.fpe.ffx.radix36uc.SpinFFX36UCLong;
import com.eldelor.spin.fpe.ffx.radix62.SpinFFX62Long;
import com.eldelor.spin.fpe.ffx.radix62.SpinFFX62LongHex;

import java.util.ArrayList;

class Encryptor extends Connector {

	public Encryptor() {
		super();
	}
	
	/**
	 * Sends the whole batch through exchange; if it reports failure, every item is reset, yet the
	 * return value is still the batch size.
	 */
	private int encryptRemoteOnly(String user, String clientIp, ArrayList data) {
		if (!exchange(true, user, clientIp, data)) {
			for (int i = 0; i < data.size(); i ++) {
				((SpinApiData)data.get(i)).reset();
			}
		}
		return data.size();
	}
	
	/**
	 * On a failed exchange the whole batch is retried by the local path, which itself routes items
	 * without a policy or key back to exchange.
	 */
	private int encryptRemoteFirst(String user, String clientIp, ArrayList data) {
		if (!exchange(true, user, clientIp, data)) {
			return encryptLocalFirst(user, clientIp, data);
		}
		return data.size();
	}
	
	private int encryptLocalFirst(String user, String clientIp, ArrayList data) {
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
			// Each item lands in exactly one of two lists: remoteArr when no policy or no key is
			// known locally, outArr when it was encrypted or reset here.
			for (i = 0; i < size; i ++) {
				policyId = ((SpinApiData)data.get(i)).getPolicyId();
				policy = pm.getPolicy(policyId);
				if (policy == null) {
					remoteArr.add(data.get(i));
				} else if (!policy.validateLength(((SpinApiData)data.get(i)).getInput())) {
					((SpinApiData)data.get(i)).reset();
					outArr.add(data.get(i));
				} else {
					ki = km.get(policyId);
					if (ki == null) {
						remoteArr.add(data.get(i));
					} else {
						// For a fixed policy with input length 14 and pin length 7,
						// "123456-1234567" splits into "123456-" and "1234567"; only the second
						// part is encrypted, and the first is put back in front of the result.
						splited = policy.splitInput(((SpinApiData)data.get(i)).getInput());
						try {
							switch (policy.getPinFormat()) {
							
								// The two radix-10 cases build the same cipher class and differ
								// only in its last constructor argument.
								case Policy.RADIX10_MAP_LARGESMALL :
									ffx = new SpinFFX10LongMapStrict(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak, 0);
									ffxOut = ffx.encrypt((String)splited.get(1));
									break;
								case Policy.RADIX10_MAP_LARGE :
									ffx = new SpinFFX10LongMapStrict(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak, 1);
									ffxOut = ffx.encrypt((String)splited.get(1));
									break;
								case Policy.RADIX62 :
									ffx = new SpinFFX62Long(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
									ffxOut = ffx.encrypt((String)splited.get(1));
									break;
								case Policy.RADIX62_HEX :
									ffx = new SpinFFX62LongHex(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
									ffxOut = ffx.encrypt((String)splited.get(1));
									break;
								case Policy.RADIX256 :
									ffx = new SpinFFX256Long(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
									ffxOut = ffx.encrypt((String)splited.get(1));
									break;
								case Policy.RADIX36UC_MAP_SMALL :
									ffx = new SpinFFX36UCLong(SpinApiLib.DEFAULT_FFX_ROUND, ki.getKey(), Tweak);
									ffxOut = ffx.encrypt((String)splited.get(1));
									break;
								// An unsupported pin format aborts the whole batch: all items are
								// reset and -1 is returned, skipping the remote exchange and the
								// audit.
								default :
									for (i = 0; i < data.size(); i ++) {
										((SpinApiData)data.get(i)).reset();
									}
									return -1;
							}
						} catch (Exception ffxe) {
							((SpinApiData)data.get(i)).reset();
							// A cipher failure resets only this item, and the loop moves on to the
							// next.
							outArr.add(data.get(i));
							continue;
						}
						
						((SpinApiData)data.get(i)).setOutput(splited.get(0) + ffxOut);
						
						outArr.add(data.get(i));
					}
				}
			}
			
			if (remoteArr.size() > 0) {
				// All items lacking a local policy or key go out in a single exchange; on failure
				// only those are reset, and the locally encrypted outputs stay intact.
				if (!exchange(true, user, clientIp, remoteArr)) {
					for (i = 0; i < remoteArr.size(); i ++) {
						((SpinApiData)remoteArr.get(i)).reset();
					}
				}
			}
			
			outArr.addAll(remoteArr);
			data = outArr;
			
			// The audit records the batch count against the policy id of the last item read in the
			// loop.
			if (AuditManager.isAuditEnabled()) {
				AuditManager auditMng = AuditManager.getInstance();
				auditMng.add4Enc(user, policyId, data.size());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			for (i = 0; i < data.size(); i ++) {
				((SpinApiData)data.get(i)).reset();
			}
			return -1;
		}
		
		return data.size();
	}
	
	/**
	 * Dispatches on the configured priority; an unknown priority returns -1 without touching the
	 * items.
	 */
	public int encrypt(String user, String clientIp, ArrayList data) throws Exception {
		int ret = 0;
		
		switch (SpinApiConf.getPriority()) {
			case SpinApiConf.PRIORITY_REMOTE_ONLY :
				ret = encryptRemoteOnly(user, clientIp, data);
				break;
			case SpinApiConf.PRIORITY_REMOTE :
				ret = encryptRemoteFirst(user, clientIp, data);
				break;
			case SpinApiConf.PRIORITY_LOCAL :
				ret = encryptLocalFirst(user, clientIp, data);
				break;
			default :
				ret = -1;
				break;
		}
		
		return ret;
	}
	
}
