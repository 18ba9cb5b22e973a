package co.selmevia.owner;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    /** applicationId */
    public static final String APPLICATION_ID = "com.example.app.owner";

    /** 빌드 타입 이름 */
    public static final String BUILD_TYPE = "release";

    /** flavor 이름 */
    public static final String FLAVOR = "live";

    /** versionCode */
    public static final int VERSION_CODE = 4;

    /** versionName */
    public static final String VERSION_NAME = "0.2.1";

    /** 백엔드 REST API base URL (시스템 속성 owner.api.base.url 로 바꿀 수 있다) */
    public static final String API_BASE_URL = System.getProperty("owner.api.base.url", "https://api.owner-app.example");
}
