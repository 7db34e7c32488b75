package com.eldelor.spin.apilib.v3;

public class SpinApiData {

    private String m_PolicyId; //policyId to apply .. set by API caller
    private String m_Input; //input data .. set by API caller
    private String m_Output; //result data .. set by SpinApiLib

    /**
     * The output starts equal to the input, and the policy id stays null until setPolicyId is
     * called.
     */
    public SpinApiData(String input) {
        m_PolicyId = null; //must be set
        m_Input = input;
        m_Output = input;
    }


    public SpinApiData(String policyId, String input) {
        m_PolicyId = policyId;
        m_Input = input;
        m_Output = input;
    }

    public void setPolicyId(String policyId) {
        m_PolicyId = policyId;
    }

    /**
     * Restores the input as the output. SpinApiLib calls this on every item when a batch fails.
     */
    public void reset() {
        m_Output = m_Input;
    }

    public String getPolicyId() {
        return m_PolicyId;
    }

    public String getInput() {
        return m_Input;
    }

    public String getOutput() {
        return m_Output;
    }

    public void setOutput(String output) {
        m_Output = output;	
    }

}
