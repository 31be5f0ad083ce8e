/*
 * Static values for the open-screen code. The directory name and the count are not final, so any
 * code can change them at run time.
 */
package cn.soltetro.openscreen;

public class OpenScreenConstant {

    public static final int ADER_IMAGE_WIDTH = 480;

    public static final int ADER_IMAGE_HEIGHT = 602;

    public static final String INTENT_START_GOTO_MAIN = "start_goto_main";

    public static String IMAGE_DOWNLOAD_CHILD_DIR = "screen_ader";
    public static int CACHE_IMAGE_NUM = 5;
}
