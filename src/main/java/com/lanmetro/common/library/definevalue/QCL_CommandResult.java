/*
 * Defines integer result codes that command calls report, as compile-time constants with no state
 * or methods, so callers compare a returned int against these fields with == or a switch. Codes 80
 * to 99 are general outcomes, and success is one of them. Codes from 100 up mark specific cases
 * that the caller handles one by one. No two fields here share a value, so each int maps back to
 * exactly one name.
 */
package com.lanmetro.common.library.definevalue;

public class QCL_CommandResult {


    /**
     * 0~99 為一般錯誤訊號.
     */
    public final static int EVENT_RESULT_NONE = 80;
    /**
     * Success is 81, not zero, so a result must be compared with this constant rather than tested
     * for zero. The number 81 is also a login result code, so an int only has a meaning once you
     * know which set produced it.
     */
    public final static int EVENT_RESULT_OK = 81;
    public final static int EVENT_PRECONDITION_INVALID = 82;
    public final static int EVENT_RESULT_ERROR = 83;
    public final static int EVENT_CONNECTION_TIMEOUT = 84;
    public final static int EVENT_NETWORK_DISCONNECTED = 85;
    public final static int EVENT_XML_PARSING_ERROR = 86;
    public final static int EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS = 87;
    public final static int EVENT_UNEXCEPTED_EXCEPTION = 88;
    public final static int EVENT_RESULT_FAILED = 89;
    public final static int EVENT_PARAMETER_INVALID = 90;
    public final static int EVENT_COMMAND_EXECUTION_RESULT_NOT_EXPECTED_WHEN_CONNECTION_SUCCESS = 91;
    public final static int EVENT_UNEXCEPTED_RESULT = 92;
    public final static int EVENT_UNSUPPORTED_ENCODING_EXCEPTION = 93;
    public final static int EVENT_RESULT_CANCEL = 94;
    public final static int EVENT_FIRMWARE_NOT_SUPPORTED = 95;
    public final static int EVENT_UNEXCEPTED_IOEXCEPTION = 96;
    public final static int EVENT_CONNECTION_FILE_NOT_FOUND = 97;
    public final static int EVENT_UNEXCEPTED_SOCKETEXCEPTION = 98;
    public final static int EVENT_UNEXCEPTED_UNSUPPORTEDENCODINGEXCEPTION = 99;

    /********************************************************************
     *
     * 100~199 為特定狀況下的錯誤訊號,這些訊號有各自特殊的意義,呼叫端需要依據這些訊號進行特定的反應.
     *
     ***********************************************************************/
    public final static int EVENT_OUTOF_MAX_NUMBER = 100;
    public final static int EVENT_UNEXCEPTED_EOFEXCEPTION = 101;
    public final static int EVENT_CERTIFICATE_EXCEPTION = 102;
    public final static int EVENT_CONNECTION_EXCEPTION = 103;
    public final static int EVENT_QUERY_INSTALL_STATION_NO_NETWORK = 104;
    //重定向
    public final static int EVENT_MOVED_TEMPORARILY = 105;

    /**
     * From here the values are out of order and this group covers 112 to 118, so check the whole
     * block before you pick a new number.
     */
    public final static int EVENT_MEDIALIB_DISABLED = 116;
    public final static int EVENT_CONNECTION_RESET = 117;
    // 沒有被加入的Resource.
    public final static int EVENT_NO_CONTENT_RESOURCE_ADDED = 113;
    public final static int EVENT_PERMISSION_DENIED = 114;


    public final static int EVENT_NEED_TWO_STEP_VERIFY = 115;

    // 強制使用SSL.
    public final static int EVENT_FORCE_SSL_REDIRECT = 112;
    // 不支援的TLS版本.
    public final static int EVENT_UNSUPPORTED_TLS_VERSION = 118;
}
