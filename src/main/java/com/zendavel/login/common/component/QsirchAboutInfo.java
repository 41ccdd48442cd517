package com.zendavel.login.common.component;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Field visibility ANY lets Jackson bind these public fields directly; missing JSON keys leave the
 * empty-string defaults.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class QsirchAboutInfo {

    public Overview overview;


    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Overview {
        public String name = "";
        public String version = "";
        public String url = "";
        public String copyright = "";
    }
}
