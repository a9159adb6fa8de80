/*
 * Shows a data-privacy consent screen with an intro text, a tappable checkbox line that unlocks
 * the agree button, and a link that swaps the consent layout for a WebView showing a
 * locale-matched HTML policy from the app's assets. Callers start it through the static helpers,
 * which pass either a next activity class or a set of result codes as Intent extras. onCreate
 * reads those extras first, then builds the toolbar, WebView and texts. Agreeing either opens the
 * next activity and relays its result or returns the agree code; confirmed disagreement or backing
 * out returns the other codes. The checkbox state lives as a Boolean tag on tvTwo, which both the
 * checkbox span and agreeClick read.
 */
package com.example.commondataprivacy.dataPrivacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.commondataprivacy.R;

import java.io.IOException;
import java.util.Locale;

public class DataPrivacyActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared by the static launch helpers and initBundle; if they differ,
     * initBundle silently falls back to its defaults.
     */
    public static final String NEXTACTIVITY = "nextActivity";
    public static final String AGREECODE = "agreeCode";
    public static final String DISAGREECODE = "disagreeCode";
    public static final String CANCELCODE = "cancelCode";

    public static final String COLORRED = "#FFF5286E";

    /**
     * Set only by the skipForNextActivity helpers; when null, agreeing returns agreeResponseCode
     * instead of opening another screen.
     */
    private Class nextActivityClass;
    /**
     * Values later passed to setResult; when the extras are absent they default to -1, 0 and 0,
     * the same values as RESULT_OK and RESULT_CANCELED.
     */
    private int agreeResponseCode, disagreeResponseCode, cancelCode;

    private WebView mWebView;
    private LinearLayout mDataPrivacyLy;
    private TextView mAgreeTv;

    private TextView tvTwo;

    /**
     * Built lazily on the first disagree tap, reused afterwards, and dismissed and cleared in
     * onDestroy.
     */
    private AlertDialog alertDialog;

    /**
     * Clickable span over the checkbox image that flips the agreement state.
     */
    class MyClickableSpan extends ClickableSpan {
        private String content;

        public MyClickableSpan() {
        }

        public MyClickableSpan(String content) {
            this.content = content;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because super is not called, ClickableSpan's default link colour is not applied
            // either, so the text keeps the TextView's normal colour.
            ds.setUnderlineText(false);//去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // Relies on initTwoTv having set a Boolean tag already; an unset tag would be null and
            // fail the cast.
            boolean isCheck = (boolean) tvTwo.getTag();
            if (isCheck) {
                // Rebuilding the text with the other drawable also rewrites the tag, so the next
                // tap toggles back; the agree button is greyed and made unclickable to match.
                initTwoTv(R.drawable.check_box_uncheck);
                mAgreeTv.setBackground(ContextCompat.getDrawable(DataPrivacyActivity
                        .this, R.drawable.grey_grey_re));
                mAgreeTv.setClickable(false);
            } else {
                initTwoTv(R.drawable.check_box);
                mAgreeTv.setBackground(ContextCompat.getDrawable(DataPrivacyActivity
                        .this, R.drawable.blue_blue_re));
                mAgreeTv.setClickable(true);
            }
        }
    }

    /**
     * @param currentActivity 当前所在Activity
     * @param nextClass       隐私内容同意后需要跳转的下一个Activity Class
     */
    public static void skipForNextActivity(Activity currentActivity, Class nextClass) {
        // No result codes are passed, so initBundle uses its defaults.
        Intent intent = new Intent(currentActivity, DataPrivacyActivity.class);
        intent.putExtra(NEXTACTIVITY, nextClass);
        currentActivity.startActivity(intent);
    }

    public static void skipForNextActivityForResult(Activity currentActivity, int requestCode,
                                                    Class nextClass) {
        Intent intent = new Intent(currentActivity, DataPrivacyActivity.class);
        intent.putExtra(NEXTACTIVITY, nextClass);
        // The caller's requestCode receives whatever result the next activity returns, because
        // onActivityResult forwards it.
        currentActivity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity currentActivity, int requestCode, int agreecode, int disAgreeCode, int cancelCode) {
        // Without a next activity class, agreeing finishes at once with agreecode as the result.
        Intent intent = new Intent(currentActivity, DataPrivacyActivity.class);
        intent.putExtra(AGREECODE, agreecode);
        intent.putExtra(DISAGREECODE, disAgreeCode);
        intent.putExtra(CANCELCODE, cancelCode);
        currentActivity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment currentFragment, int requestCode, int
            agreecode, int disAgreeCode, int cancelCode) {
        // The intent is built from the fragment's host activity, but the result goes to the
        // fragment because the fragment starts the activity.
        Intent intent = new Intent(currentFragment.getActivity(), DataPrivacyActivity.class);
        intent.putExtra(AGREECODE, agreecode);
        intent.putExtra(DISAGREECODE, disAgreeCode);
        intent.putExtra(CANCELCODE, cancelCode);
        currentFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_privacy);
        // Must run first so the codes and next class are set before any click.
        // initDataPrivacyString then assigns tvTwo and mAgreeTv before initTwoTv uses them.
        initBundle();
        initTitle();
        initwebView();
        initDataPrivacyString();
    }

    private void initDataPrivacyString() {
        mDataPrivacyLy = (LinearLayout) findViewById(R.id.data_privacy_ly);
        mAgreeTv = (TextView) findViewById(R.id.agree_tv);
        tvTwo = (TextView) findViewById(R.id.data_privacy_two_tv);
        initOneTv();
        // Starts unchecked with the tag set to false, so agreeClick does nothing until the
        // checkbox is tapped.
        initTwoTv(R.drawable.check_box_uncheck);
        initThreeTv();
    }

    private void initOneTv() {
        TextView tvOne = (TextView) findViewById(R.id.data_privacy_one_tv);
        String content = getResources().getString(R.string.id_data_privacy1);
        tvOne.setText(content);
    }

    private void initTwoTv(int pic) {
        // the 5-char "hello" prefix is replaced by the checkbox image
        String content = "hello" + getResources().getString(R.string.id_data_privacy2);
        final SpannableString ss = new SpannableString(content);
        Drawable drawable = getResources().getDrawable(pic);
        // Sizes the image to a 20dp square; at density 2.0 that is 40 by 40 pixels.
        drawable.setBounds(0, 0, dp2Px(20), dp2Px(20));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // Indexes 0 to 5 cover exactly the five placeholder characters, so both spans must change
        // if the prefix length changes.
        ss.setSpan(span, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new MyClickableSpan(), 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod, ClickableSpan never receives taps.
        tvTwo.setMovementMethod(LinkMovementMethod.getInstance());
        tvTwo.setText(ss);
        // Only the check_box drawable counts as agreed; any other drawable sets the tag to false.
        if (pic == R.drawable.check_box) {
            tvTwo.setTag(true);//同意
        } else {
            tvTwo.setTag(false);
        }
    }

    public int dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 20dp at density
        // 1.5 gives 30.5, which becomes 30, and at density 2.625 it gives 53.0, which becomes 53.
        return (int) (dp * scale + 0.5f);
    }

    private void initThreeTv() {
        TextView tvThree = (TextView) findViewById(R.id.data_privacy_three_tv);
        String content = getResources().getString(R.string.id_data_privacy3);
        int first = content.indexOf(" ");
        int last = content.indexOf(" ", first + 1);
        SpannableString ss = new SpannableString(content);
        //下划线
        ss.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {

            // The empty override removes the default link colour and underline, so only the
            // UnderlineSpan decoration shows.
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                // Shows the policy WebView in place of the consent layout; onBackPressed undoes
                // this swap.
                if (mWebView.getVisibility() == View.GONE) {
                    mWebView.setVisibility(View.VISIBLE);
                    mDataPrivacyLy.setVisibility(View.GONE);
                }
            }
        }, 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvThree.setMovementMethod(LinkMovementMethod.getInstance());
        tvThree.setText(ss);
    }

    private void initBundle() {
        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra was not supplied, which selects the
        // result-code path in agreeClick.
        nextActivityClass = (Class) intent.getSerializableExtra(NEXTACTIVITY);
        agreeResponseCode = intent.getIntExtra(AGREECODE, -1);
        disagreeResponseCode = intent.getIntExtra(DISAGREECODE, 0);
        cancelCode = intent.getIntExtra(CANCELCODE, 0);
    }

    private void initTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.data_privacy_toolbar);
        // An empty title keeps the toolbar free of the app label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initwebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 设置`WebView`的布局方式，可以让`WebView`适应手机屏幕大小
        webSettings.setUseWideViewPort(true); // 是否需要支持`viewport` `meta`标签
        // 同样，它设置`WebView`是否可通过手势启动缩放功能
        webSettings.setSupportZoom(true);
        // 同样，它设置`WebView`是否可通过手势启动缩放功能,但如果`setSupportZoom()`为`false`，则该`WebView`不可缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); // 设置是否显示缩放按钮
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL); // 一共有5个值：SMALLEST、NARROWER、NORMAL、LARGER、LARGEST。
        webSettings.setDefaultTextEncodingName("UTF-8");
        // English fallback, kept when no asset matches or the asset listing throws.
        String url = "file:///android_asset/privacy_policy/en.html";
        Locale currentLocale = Locale.getDefault();
        String country = currentLocale.getCountry();
        String language = currentLocale.getLanguage();
        // Spanish for any non-empty country outside the excluded list maps to MX, so for example
        // es_AR looks for es-rMX.html.
        if (language.equals("es") && isLatinSpanish(country)) {
            // special handling for latin spanish
            country = "MX";
        }
        // For example, language pt and country BR give privacy_policy/pt-rBR.html and
        // privacy_policy/pt.html; an empty country gives pt-r.html, which then fails to match.
        String requested_url = String.format("file:///android_asset/privacy_policy/%s-r%s.html", language, country);
        String requested_url_language_only = String.format("file:///android_asset/privacy_policy/%s.html", language);
        AssetManager assetManager = getAssets();
        try {
            String[] fileList = assetManager.list("privacy_policy");
            for (String file : fileList) {
                String asset_url = "file:///android_asset/privacy_policy/" + file;
                // An exact language-region match wins and stops the scan. A language-only match is
                // only kept as a candidate, so a later exact match in the list still replaces it.
                if (asset_url.equals(requested_url)) {
                    url = requested_url;
                    break;
                }
                if (asset_url.contains(requested_url_language_only)) {
                    url = requested_url_language_only;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "mailto" is sent to an email app via ACTION_SENDTO; if none
                // is installed, the exception is only printed. Other URLs load in this same
                // WebView, and returning true stops the WebView from handling the original
                // request.
                if (url.contains("mailto")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Returns true for every non-empty country code except the five listed.
     */
    private static boolean isLatinSpanish(String country) {
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        if ("ES".equals(country) || "IC".equals(country) || "EA".equals(country) || "PH".equals
                (country)
                || "GQ".equals(country)) {
            return false; // Spain, Canary Islands, Ceuta and Melilla, Philippines, Equatorial Guinea
        }
        return true;
    }

    public void disAgreeClick(View view) {
        diaplayWarnDialog();
    }

    private void diaplayWarnDialog() {
        // The dialog view and listeners are built only once; later taps just show the same dialog
        // again.
        if (alertDialog == null) {
            View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_data_privacy,null);
            TextView messageTv = (TextView) dialog.findViewById(R.id.message);
            Button negativerBt = (Button) dialog.findViewById(R.id.negativeButton);
            Button positiveBt = (Button) dialog.findViewById(R.id.positiveButton);
            negativerBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            positiveBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming disagreement returns disagreeResponseCode to the caller and
                    // closes the screen.
                    setResult(disagreeResponseCode);
                    finish();
                }
            });
            AlertDialog.Builder builder;
            // Below API 21 the default dialog theme is used; from 21 on, the AppCompat light alert
            // theme is used.
            if (Build.VERSION.SDK_INT < 21) {
                builder = new AlertDialog.Builder(this);
            } else {
                builder = new AlertDialog.Builder(this, R.style
                        .Theme_AppCompat_Light_Dialog_Alert);
            }
            builder.setView(dialog);
            alertDialog = builder.create();

        }
        alertDialog.show();
    }

    public void agreeClick(View view) {
        boolean isCheck = (boolean) tvTwo.getTag();
        // While unchecked the tap is ignored, as a backup to the button being made unclickable.
        if (isCheck) {
            if (nextActivityClass != null) {
                Intent nextActivity = new Intent(this, nextActivityClass);
                // Request code 1 is the value onActivityResult checks before relaying the result.
                startActivityForResult(nextActivity, 1);
            } else {
                setResult(agreeResponseCode);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is detached from its parent and stopped before destroy so it no longer
            // belongs to the view tree.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // Dismissing here avoids leaking the dialog window when the activity is destroyed while it
        // is showing.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The next activity's resultCode becomes this activity's result, so the original
            // caller sees it; the data Intent is not forwarded.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the policy page to the consent layout; only a second press
        // cancels with cancelCode.
        if (mDataPrivacyLy.getVisibility() == View.GONE && mWebView.getVisibility() == View.VISIBLE) {
            mDataPrivacyLy.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            setResult(cancelCode);
            super.onBackPressed();
        }
    }
}
