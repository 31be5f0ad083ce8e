package cn.privilin.cloudfm;

/**
 * The listening-preference screen the settings can open (row More_Pre_Set): the same choice of
 * gender, work and favourite kinds that the first-start guide offers (GuideTestActivity).
 */
public class PreferenceActivity extends GuideTestActivity {
}
