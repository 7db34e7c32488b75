/*
 * Front end for encrypting and decrypting SpinApiData items by one of two routes. When block-pin
 * mode is on and a LibSpinBp exists, each item goes through that library; otherwise the batch goes
 * to an Encryptor or Decryptor borrowed from a pool, which needs SpinApiConf to be initialized
 * first. The initialize methods choose the route and set up SpinApiConf, while encrypt and decrypt
 * stamp one policy id on every item before calling encryptEx or decryptEx. Results are written
 * into each item's output, and any failure resets every item's output to its input before the
 * exception reaches the caller.
 */
package com.eldelor.spin.apilib.v3;

import com.eldelor.spin.crypto.Crypto;

import java.util.ArrayList;

public class SpinApiLib {

    public static final int DEFAULT_FFX_ROUND = 10;

    /**
     * SpinApiConf is not public, so these constants repeat its schedule values for callers outside
     * the package.
     */
    public static final int ConnInfoScheduleRoundRobin = 1;
    public static final int ConnInfoScheduleActiveStandby = 2;

    /**
     * Selects the block-pin route in encryptEx and decryptEx; it is set true only after LibSpinBp
     * initializes without a negative result, and set false by initializeRemote.
     */
    private boolean m_UseBlockPin = false;
    private LibSpinBp m_Lib = null;

    /**
     * Overwrites the policy id of every item in the list with policyId before encrypting; the list
     * must hold SpinApiData objects or the cast throws.
     */
    public void encrypt(String policyId, ArrayList input, String user, String clientIp) throws SpinApiException {

        int i = 0;
        for(i=0; i<input.size(); i++) {
            ((SpinApiData)input.get(i)).setPolicyId(policyId);
        }
        encryptEx(input, user, clientIp);
    }


    /**
     * Single-value block-pin call. Library failures become Internal errors; when the mode is off
     * or no library exists, the BlockPinDisabled error is thrown outside the try, so it keeps that
     * code.
     */
    public String encryptBlockPin(String policyId, String input, String user, String clientIp) throws SpinApiException {
        try {
            if (m_UseBlockPin && m_Lib != null) {
                return m_Lib.encrypt(policyId, input, user, clientIp);
            }   
        } catch (Exception e) {
            throw new SpinApiException(e, SpinApiError.Internal);
        }
        throw new SpinApiException("BlockPin disabled.", SpinApiError.BlockPinDisabled);
    }

    public String decryptBlockPin(String policyId, String input, String user, String clientIp) throws SpinApiException {
        try {
            if (m_UseBlockPin && m_Lib != null) {
                return m_Lib.decrypt(policyId, input, user, clientIp);
            }
        } catch (Exception e) {
            throw new SpinApiException(e, SpinApiError.Internal);
        }
        throw new SpinApiException("BlockPin disabled.", SpinApiError.BlockPinDisabled);
    }

    public void decrypt(String policyId, ArrayList input, String user, String clientIp) throws SpinApiException {

        int i = 0;

        for(i=0; i<input.size(); i++) {
            ((SpinApiData)input.get(i)).setPolicyId(policyId);
        } 

        decryptEx(input, user, clientIp);
    }


    public void encryptEx(ArrayList input, String user, String clientIp) throws SpinApiException {

        Encryptor enc = null;
        int i = 0;
        SpinApiData data = null;
        String out = null;

        try {
            // The block-pin route handles items one at a time, so if the third of three fails, the
            // first two already hold results until the catch below resets all three back to their
            // inputs.
            if (m_UseBlockPin && m_Lib != null) {
                for(i=0; i<input.size(); i++) {
                    data = (SpinApiData)input.get(i);
                    out = m_Lib.encrypt(data.getPolicyId(), data.getInput(), user, clientIp);
                    data.setOutput(out);
                }   
                return;
            }

            if (!SpinApiConf.isInitialized())
                throw new SpinApiException("API does not initialized.", SpinApiError.NotInitialized);

            // The borrowed encryptor is returned in the finally block whether encrypt succeeds or
            // fails; it stays null when the check above throws, so nothing is released in that
            // case.
            enc = EncPool.getInstance().acquire();
            enc.encrypt(user, clientIp, input);
        } catch (SpinApiException apie) {
            apie.printStackTrace();
            for(i=0; i<input.size(); i++) {
                ((SpinApiData)input.get(i)).reset();
            }
            throw apie;
        } catch (Exception e) {
            e.printStackTrace();
            for(i=0; i<input.size(); i++) {
                ((SpinApiData)input.get(i)).reset();
            }
            throw new SpinApiException(e, SpinApiError.Unknown);
        } finally {
            if (enc != null) {
                EncPool.getInstance().release(enc);
            } 
        }

    }

    /**
     * Mirrors encryptEx using the decryptor pool, with the same reset-on-failure and release
     * rules.
     */
    public void decryptEx(ArrayList input, String user, String clientIp) throws SpinApiException {

        Decryptor dec = null;
        int i = 0;
        SpinApiData data = null;
        String out = null;

        try {
            if (m_UseBlockPin && m_Lib != null) {
                for(i=0; i<input.size(); i++) {
                    data = (SpinApiData)input.get(i);
                    out = m_Lib.decrypt(data.getPolicyId(), data.getInput(), user, clientIp);
                    data.setOutput(out);
                }   
                return;
            }

            if (!SpinApiConf.isInitialized())
                throw new SpinApiException("API does not initialized.", SpinApiError.NotInitialized);

            dec = DecPool.getInstance().acquire();
            dec.decrypt(user, clientIp, input);
        } catch (SpinApiException apie) {
            apie.printStackTrace();
            for(i=0; i<input.size(); i++) {
                ((SpinApiData)input.get(i)).reset();
            }
            throw apie;
        } catch (Exception e) {
            e.printStackTrace();
            for(i=0; i<input.size(); i++) {
                ((SpinApiData)input.get(i)).reset();
            }
            throw new SpinApiException(e, SpinApiError.Unknown);
        } finally {
            if (dec != null) {
                DecPool.getInstance().release(dec);
            }
        }

    }

    /**
     * This only releases the block-pin library, also after initializeRemote. Exceptions are
     * printed, not thrown.
     */
    public void close() {
        try {	
            if (m_Lib != null) {
                m_Lib.close();
            }	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the array references into a list, so outputs written by the list version show up in
     * the caller's array elements.
     */
    public void encryptEx(SpinApiData[] input, String user, String clientIp) throws SpinApiException {
        ArrayList arr = null;
        int i = 0;

        arr = new ArrayList();

        for(i=0; i<input.length; i++) {
            arr.add(input[i]);
        }

        encryptEx(arr, user, clientIp);
    }

    public void decryptEx(SpinApiData[] input, String user, String clientIp) throws SpinApiException {
        ArrayList arr = null;
        int i = 0;

        arr = new ArrayList();

        for(i=0; i<input.length; i++) {
            arr.add(input[i]);
        }

        decryptEx(arr, user, clientIp);
    }


    /**
     * Turns block-pin mode off before configuring SpinApiConf for remote-only priority.
     */
    public void initializeRemote(String connInfoValue, int connInfoSchedule, String senderName) throws SpinApiException {
        m_UseBlockPin = false;
        SpinApiConf.getInstance().initializeRemote(connInfoValue, connInfoSchedule, senderName);
    }

    /**
     * A negative result from LibSpinBp.initialize counts as a failure and is reported, like any
     * exception from it, as an Internal error; SpinApiConf is set up only after the library
     * succeeds.
     */
    public void initializeBlockPin(String server, int port, String senderName) throws SpinApiException {
        int ret = 0;
        try {
            m_Lib = new LibSpinBp();
            ret = m_Lib.initialize(server, port, senderName);
            if (ret < 0)
                throw new Exception("BlockPin/Local initialize error("+ret+")");
            m_UseBlockPin = true;
        } catch (Exception e) {
            throw new SpinApiException(e,SpinApiError.Internal);
        }
        SpinApiConf.getInstance().initializeBlockPin(server, port, senderName);
    }

    // Loads the configuration file; a failure is thrown to the caller.
    public void initializeConf(String confFile) throws SpinApiException {
        SpinApiConf.getInstance().initializeConf(confFile);
    }



    /**
     * Any failure, including an uninitialized configuration, is printed, and the input string
     * itself is returned instead of a hash.
     */
    public String sha256(String input) {
        try {
            if (!SpinApiConf.isInitialized())
                throw new SpinApiException("API does not initialized.", SpinApiError.NotInitialized);
            return Crypto.getInstance().getHash("SHA256").hash(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }


    /**
     * Demonstration round trip: encrypts one item over the remote route, then decrypts its output.
     */
    public static void main(String[] args) {

        SpinApiData[] enc = null;
        SpinApiData[] dec = null;
        SpinApiLib api = null;
        int i = 0;

        try {
            api = new SpinApiLib();

            // The first argument, when given, replaces the conn. info value.
            api.initializeRemote(args.length > 0 ? args[0] : "10.20.170.61:5905;", ConnInfoScheduleRoundRobin, "J4");

            enc = new SpinApiData[1];
            dec = new SpinApiData[1];
            
            i=0;
            enc[i++] = new SpinApiData("P001", "9001011234567");

            api.encryptEx(enc, "J4", null);


            for(i=0; i<enc.length; i++) {
                System.out.println("\t[" + enc[i].getPolicyId() + "] '" + enc[i].getInput() + "' >> '" + enc[i].getOutput() + "'");
                // The decryption input is the encrypted output, under the same policy id.
                dec[i] = new SpinApiData(enc[i].getPolicyId(), enc[i].getOutput());
            }


            System.out.println("----");



            api.decryptEx(dec, "J4", null);



            for(i=0; i<dec.length; i++) {
                System.out.println("\t[" + dec[i].getPolicyId() + "] '" + dec[i].getInput() + "' >> '" + dec[i].getOutput() + "'");
            }


            api.close();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }


}
