/*
 * String.format templates for Qsirch API and NAS file-manager requests. Relative entries such as
 * search and profile are appended to getFormattedHostUrl's base. Entries starting with /cgi-bin or
 * /qsirch begin at the server root, matching the scheme-host-port string from getFormattedNASIp.
 * Values are inserted as given, so any URL encoding must happen before formatting.
 */
package com.zendavel.qsirch.rest.utility;

public class QsirchHttpRequestConfig {

    public static final String PROFILE = "profile?auth_token=%s";
    public static final String ABOUT = "about?auth_token=%s";
    public static final String FILE_CONTENTS = "list-dirs?path=%s&auth_token=%s";
    public static final String EXCLUDED_FILE_CONTENTS = "setting/exclude-dirs?auth_token=%s";
    public static final String INDEXING = "status?auth_token=%s";
    /**
     * Arguments go query, token, then integers for limit and offset. %d throws
     * IllegalFormatConversionException if given a String.
     */
    public static final String SEARCH = "search?q=%s&auth_token=%s&limit=%d&offset=%d";
    public static final String TOOLS_SEARCH = "search?tools=1&q=%s&auth_token=%s&limit=%d&offset=%d";
    public static final String SUGGEST = "suggest?q=%s&auth_token=%s";
    /**
     * The argument order differs from SEARCH: limit and offset come first, then query and token.
     */
    public static final String HISTORY = "histories?limit=%d&offset=%d&q=%s&auth_token=%s";
    public static final String BASE_HISTORY = "histories?auth_token=%s";
    public static final String LIST_LOCALIZATION = "list-localization?app_id=qsirch-android-app&lang=%s&auth_token=%s";
    public static final String GETNASSUID ="login";
    public static final String GETOPENFILE="/cgi-bin/filemanager/utilRequest.cgi?func=download&sid=%s&isfolder=0&source_path=%s&source_file=%s&source_total=1";
    public static final String GETDOMAINIPLIST ="/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s";
    public static final String DISPLAYLARGETHUMB ="/cgi-bin/filemanager/utilRequest.cgi?sid=%s&func=get_thumb&path=%s&name=%s&size=400&option=3&open_op=1";
    public static final String ONLINESHARELINK ="/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=%s";
    public static final String ONLINEDOWNLOAD ="download?auth_token=%s";
    public static final String OPENFILE="/cgi-bin/filemanager/utilRequest.cgi?sid=%s&func=get_viewer&source_path=%s&source_file=%s";
    /**
     * Filled with the address, ':' plus port, and a version string after the caller prefixes the
     * scheme, as QsirchStation does.
     */
    public static final String QSIRCH_HOST_URL = "%s%s/qsirch/%s/api/";
    public static final String QSIRCH_HOST_URL_V3_1_0 = "%s%s/qsirch/v3.1.0/api/";
    public static final String QSIRCH_HOST_URL_V1 = "%s%s/qsirch/v1/api/";
    public static final String QSIRCH_NAS_IP_PORT = "%s%s";
    public static final String QSIRCH_V1_API = "/qsirch/v1/api/";
    public static final String QSIRCH_V3_1_0_API = "/qsirch/v3.1.0/api/";
    public static final String QSIRCH_API = "/qsirch/%s/api/";
    /**
     * Starts with & so it can be appended after a formatted SEARCH or TOOLS_SEARCH query string.
     */
    public static final String SORT = "&sort_by=%s&sort_dir=%s";

}
