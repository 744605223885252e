/*
 * Holds two app-wide URL strings in mutable static fields: the web URL can be replaced at runtime,
 * while the store URL only has a getter. The nested Companion forwards each call to the static
 * methods, so both access styles read and write the same fields.
 */
package app.core;

public final class AppConfig {

    public static String webUrl = "https://vpn-service.example/#/";

    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.jalrinor.hcilpsvpn";



    // 提供伴生对象风格的访问方式
    public static final Companion Companion = new Companion();

    // 伴生对象类
    public static final class Companion {
        public Companion() {
        }

        // 获取 storeUrl
        public String getStoreUrl() {
            return AppConfig.getStoreUrl();
        }

        // 获取 webUrl
        public String getWebUrl() {
            return AppConfig.getWebUrl();
        }

        // 设置 webUrl
        public void setWebUrl(String value) {
            AppConfig.setWebUrl(value);
        }
    }

    // 静态方法，用于获取 storeUrl
    public static String getStoreUrl() {
        return storeUrl;
    }

    // 静态方法，用于获取 webUrl
    public static String getWebUrl() {
        return webUrl;
    }

    // 静态方法，用于设置 webUrl
    public static void setWebUrl(String value) {
        // No check is made, so a null or empty value is stored and then returned by every later
        // getWebUrl call.
        webUrl = value;
    }
}
