/*
 * Holds the service base addresses; HOST_URL can be switched at run time between a LAN test host
 * and the public host.
 */
package com.lorririx.smart.common.constants;

public class UrlContainer {

    public static String HOST_URL = "http://search.mobile-video.example";

    public static final String HOUYI_AD_URL = "http://ads.mobile-video.example/Consultation/index.php";

    /**
     * Built once when the class loads, so later host switches leave it unchanged.
     */
    public static final String M_INFO_URL = HOST_URL + "/minfo.php";

    public static final String IMG_URL = "http://img.mobile-video.example/img/";

    public static void useTestUrl() {
        HOST_URL = "http://192.168.90.43";
    }

    public static void useOfficalUrl() {
        HOST_URL = "http://search.mobile-video.example";
    }

}
