/*
 * Holds the process-wide SpinApi settings in one lazily created instance. The settings are filled
 * either directly, by initializeRemote or initializeBlockPin, or from a properties file, by load
 * or initializeConf. Both paths parse a list of server endpoints into ConnInfo objects, pick a
 * round-robin or active-standby schedule, cut the sender name to ten characters and set a
 * priority. The static getters read that shared instance and throw a ConfError SpinApiException
 * until a path that sets the initialized flag has run, so one of those paths must come first.
 */
package com.eldelor.spin.apilib.v3;

import com.eldelor.spin.conf.SpinConfiguration;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

class SpinApiConf extends SpinConfiguration {

    private static SpinApiConf m_Instance = null;

    /**
     * Inner, non-static endpoint holder for one server address and port taken from a connection
     * entry; entries are added to m_ConnInfos in the order they appear.
     */
    public class ConnInfo {
        private String m_Ip = null;
        private int m_Port = 0;

        public ConnInfo(String ip, int port) {
            m_Ip = ip;
            m_Port = port;
        }

        public String getIp() {
            return m_Ip;
        }

        public int getPort() {
            return m_Port;
        }
    }

    private String m_SenderName = null;
    private String m_PolicyFile = null;
    private String m_KeyPath = null;
    private int m_Level0CacheSize = 0;
    private String m_AuditPath = null;

    private String m_ClientIp = null;
    private int m_ConnPoolSize = 0;
    private int m_Priority = 0;
    /**
     * Raw list whose elements are ConnInfo objects; every initialize or loadConf call replaces it
     * with a new list rather than appending to it.
     */
    private ArrayList m_ConnInfos = null;
    /**
     * Holds one of the two ConnInfoSchedule constants below, and stays round-robin until a load or
     * initialize chooses otherwise.
     */
    private int m_ConnInfoSchedule = ConnInfoScheduleRoundRobin;
    /**
     * Every static getter checks this flag; only initialize and initializeConf set it, and load
     * does not.
     */
    private boolean m_IsInitialized = false;


    public static final int ConnInfoScheduleRoundRobin = 1;
    public static final int ConnInfoScheduleActiveStandby = 2;


    /**
     * The value is a semicolon-separated list of index names, such as a;b.
     */
    private static final String CONN_INFO_INDEXES = "conn.info.indexes";
    private static final String CONN_INFO_SCHEDULE = "conn.info.schedule";

    /**
     * These are suffixes: for index a the keys looked up are a.conn.info.ip and a.conn.info.port.
     */
    private static final String CONN_INFO_IP = ".conn.info.ip";
    private static final String CONN_INFO_PORT = ".conn.info.port";

    private static final String SENDER_NAME = "sender.name";
    private static final String POLICY_FILE = "policy.file";
    private static final String KEY_PATH = "key.path";
    private static final String LEVEL0_CACHE_SIZE = "level0.cache.size";
    private static final String AUDIT_PATH = "audit.path";
    private static final String CLIENT_IP = "client.ip";
    private static final String CONN_POOL = "conn.pool";
    private static final String PRIORITY = "priority";



    /**
     * Priority codes stored in m_Priority; loadConf maps the text values below onto them
     * case-insensitively, while initialize receives a code directly.
     */
    public static final int PRIORITY_REMOTE_ONLY = 0;
    public static final int PRIORITY_REMOTE = 1;
    public static final int PRIORITY_LOCAL = 2;
    public static final int PRIORITY_BLOCKPIN = 3;


    private static String VALUE_PRIORITY_REMOTE_ONLY = "remote-only";
    private static String VALUE_PRIORITY_REMOTE = "remote" ;
    private static String VALUE_PRIORITY_LOCAL = "local"; 
    private static String VALUE_PRIORITY_BLOCKPIN = "blockpin";


    /**
     * Accepted case-insensitively as conn.info.schedule values; any other text falls back to
     * round-robin.
     */
    private static String CONN_INFO_SCHEDULE_RR = "RR";
    private static String CONN_INFO_SCHEDULE_AS = "AS";

    private SpinApiConf() {
        m_IsInitialized = false;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return
     * that same instance.
     */
    public static synchronized SpinApiConf getInstance() {
        if (m_Instance != null)
            return m_Instance;
        m_Instance = new SpinApiConf();
        return m_Instance;
    }

    /**
     * Programmatic setup from a value such as hostA:5905;hostB:5906, which yields two ConnInfo
     * entries in that order.
     */
    private void initialize(String connInfoValue, int schedule, String senderName, int priority) throws SpinApiException {
        String[] connIndexes = null;
        String[] info = null;
        String connInfoIp = null;
        int connInfoPort = 0;
        int i = 0;
        ConnInfo connInfo = null;

        // String.split drops trailing empty parts, so a trailing semicolon adds no entry, and a
        // value made only of semicolons gives zero parts and is rejected below.
        connIndexes = connInfoValue.split(";");
        if (connIndexes.length < 1) {
            throw new SpinApiException("Invalid conn. info value.", SpinApiError.ConfError);
        }

        m_ConnInfos = new ArrayList();
        for(i=0; i<connIndexes.length; i++) {
            // Each entry must be host:port; parseInt throws NumberFormatException for a
            // non-numeric port, and that exception is not turned into a SpinApiException here.
            info = connIndexes[i].split(":");
            connInfoIp = info[0];
            connInfoPort = Integer.parseInt(info[1]);
            connInfo = new ConnInfo(connInfoIp, connInfoPort);
            m_ConnInfos.add(connInfo);
        }

        // The schedule is checked only after the endpoint list has been replaced, so a bad
        // schedule still leaves the new endpoints in place.
        if (schedule == ConnInfoScheduleRoundRobin || schedule == ConnInfoScheduleActiveStandby) {
            m_ConnInfoSchedule = schedule;
        } else {
            throw new SpinApiException("Invalid conn. info schedule.", SpinApiError.ConfError);
        }

        // Sender names longer than ten characters are cut, so ABCDEFGHIJKL becomes ABCDEFGHIJ; a
        // null name throws NullPointerException here.
        if (senderName.length() > 10)
            m_SenderName = senderName.substring(0, 10);
        else
            m_SenderName = senderName;


        // Settings that only the file supplies are cleared, so calling this after a file load
        // drops the policy file, key path, cache size, audit path, pool size and client IP.
        m_PolicyFile = null;
        m_KeyPath = null;
        m_Level0CacheSize = 0;
        m_AuditPath = null;
        m_ConnPoolSize = 0;

        m_ClientIp = null;
        m_Priority = priority;

        // The flag is set last, so any earlier throw leaves it as it was.
        m_IsInitialized = true;
    }

    /**
     * Uses remote-only priority; the schedule argument must be one of the two ConnInfoSchedule
     * values or a ConfError is thrown.
     */
    public void initializeRemote(String connInfoValue, int schedule, String senderName) throws SpinApiException {
        initialize(connInfoValue, schedule, senderName, PRIORITY_REMOTE_ONLY);
    }

    /**
     * Wraps a single endpoint in the same entry format, so hostA and 5905 give hostA:5905;, then
     * fixes the schedule to active-standby and the priority to block-pin.
     */
    public void initializeBlockPin(String server, int port, String senderName) throws SpinApiException {
        StringBuffer sb = null;
        sb = new StringBuffer();
        sb.append(server);
        sb.append(":");
        sb.append(port);
        sb.append(";");
        initialize(sb.toString(), ConnInfoScheduleActiveStandby, senderName, PRIORITY_BLOCKPIN);
    }

    /**
     * Reads a java.util.Properties file and fills every field. The endpoint list, schedule, sender
     * name and client IP are read without a local guard, so an exception from any of them ends the
     * load; the optional keys fall back to null or zero.
     */
    private void loadConf(String fileName) throws Exception {
        Properties props = null;
        FileInputStream fis = null;
        String value = null;
        String[] connIndexes = null;
        ConnInfo connInfo = null;
        int i;
        String connInfoIp = null;
        int connInfoPort = 0;

        try {
            fis	= new FileInputStream(fileName);
            props = new Properties();
            props.load(fis);

            value = getValue(props, CONN_INFO_INDEXES);
            connIndexes = value.split(";");
            // The list is replaced before the entries are read, so a failure part way through
            // leaves the fields assigned so far in place.
            m_ConnInfos = new ArrayList();
            for(i=0; i<connIndexes.length; i++) {
                connInfoIp = getValue(props, connIndexes[i] + CONN_INFO_IP);
                connInfoPort = getInt(props, connIndexes[i] + CONN_INFO_PORT);
                connInfo = new ConnInfo(connInfoIp, connInfoPort);
                m_ConnInfos.add(connInfo);
            }

            value = getValue(props, CONN_INFO_SCHEDULE);
            if (value.compareToIgnoreCase(CONN_INFO_SCHEDULE_RR) == 0)
                m_ConnInfoSchedule = ConnInfoScheduleRoundRobin;
            else if (value.compareToIgnoreCase(CONN_INFO_SCHEDULE_AS) == 0)
                m_ConnInfoSchedule = ConnInfoScheduleActiveStandby;
            else
                m_ConnInfoSchedule = ConnInfoScheduleRoundRobin;	


            m_SenderName = getValue(props, SENDER_NAME);
            if (m_SenderName.length() > 10)
                m_SenderName = m_SenderName.substring(0, 10);



            try {
                m_PolicyFile = getValue(props, POLICY_FILE);
            } catch (Exception e) {
                m_PolicyFile = null;
            }

            try {
                m_KeyPath = getValue(props, KEY_PATH);
            } catch (Exception e) {
                m_KeyPath = null;
            }

            try {
                m_Level0CacheSize = getInt(props,LEVEL0_CACHE_SIZE);
            } catch (Exception e) {
                m_Level0CacheSize = 0;
            }
            // A negative cache size read from the file is stored as zero, the same as a missing or
            // unreadable one.
            if (m_Level0CacheSize < 0)
                m_Level0CacheSize = 0;

            try {
                m_AuditPath = getValue(props, AUDIT_PATH);
            } catch (Exception e) {
                m_AuditPath = null;
            }

            m_ClientIp = getValue(props, CLIENT_IP);
            try {
                m_ConnPoolSize = getInt(props, CONN_POOL);
            } catch (Exception e) {
                m_ConnPoolSize = 0;
            }

            try {
                // The text is matched case-insensitively; unknown text, or any failure reading it,
                // gives remote-only.
                value = getValue(props, PRIORITY);
                if (value.compareToIgnoreCase(VALUE_PRIORITY_REMOTE_ONLY) == 0)
                    m_Priority = PRIORITY_REMOTE_ONLY;
                else if (value.compareToIgnoreCase(VALUE_PRIORITY_REMOTE) == 0)
                    m_Priority = PRIORITY_REMOTE;
                else if (value.compareToIgnoreCase(VALUE_PRIORITY_LOCAL) == 0)
                    m_Priority = PRIORITY_LOCAL;
                else if (value.compareToIgnoreCase(VALUE_PRIORITY_BLOCKPIN) == 0)
                    m_Priority = PRIORITY_BLOCKPIN;
                else 
                    m_Priority = PRIORITY_REMOTE_ONLY;		    
            } catch (Exception e) {
                m_Priority = PRIORITY_REMOTE_ONLY;
            }

            // The stream is closed here and nulled so the finally block does not close it a second
            // time; the finally block still closes it when a read above throws.
            fis.close();
            fis = null;

            // These two singletons are obtained only after the fields above hold the file's
            // values, and their exceptions take the same print-and-rethrow path.
            PolicyManager.getInstance();
            KeyManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(fis != null) {try{fis.close();}catch(IOException e){}}
        }

    }

    /**
     * The path comes from the spinapilib.conf system property, or else spinapi.spd in the working
     * directory; any failure is printed and rethrown as a ConfError. Unlike initializeConf, this
     * method leaves the initialized flag unchanged.
     */
    public void load() throws SpinApiException {
        String fileName = null;

        try {
            fileName = System.getProperty("spinapilib.conf");
            if(fileName == null) {
                fileName = "./spinapi.spd";

            }

            loadConf(fileName);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SpinApiException(e, SpinApiError.ConfError);
        }
    }


    /**
     * Performs the same load as load() but from the given path, and marks the configuration
     * initialized only when the whole load succeeded.
     */
    public void initializeConf(String fileName) throws SpinApiException {
        try {
            loadConf(fileName);
            m_IsInitialized = true;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SpinApiException(e, SpinApiError.ConfError);
        }
    }

    /**
     * Each static getter below repeats the same two checks: having no instance yet, or having an
     * instance that is not yet initialized, both throw a ConfError exception.
     */
    public static String getSenderName() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_SenderName;
    }


    public static String getKeyPath() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_KeyPath;
    }


    public static String getPolicyFile() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_PolicyFile;
    }

    public static int getLevel0CacheSize() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_Level0CacheSize;
    }

    public static String getAuditPath() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_AuditPath;
    }

    public static String getClientIp() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_ClientIp;
    }


    public static int getConnPoolSize() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_ConnPoolSize;
    }



    public static int getPriority() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_Priority;
    }


    public static int getConnInfoSchedule() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_ConnInfoSchedule;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every later
     * reader.
     */
    public static ArrayList getConnInfos() throws SpinApiException {
        if (m_Instance == null)
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        if (!m_Instance.m_IsInitialized) 
            throw new SpinApiException("SpinApi does not initialized.", SpinApiError.ConfError);
        return m_Instance.m_ConnInfos;
    }

    /**
     * Unlike the getters, this reports a missing instance as false instead of throwing.
     */
    public static boolean isInitialized() throws SpinApiException {
        if (m_Instance == null)
            return false;
        return m_Instance.m_IsInitialized;
    }



}
