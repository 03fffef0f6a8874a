/*
 * Shows an about screen with a back button that closes the activity, a hidden progress spinner and
 * a label holding the installed app's version. onCreate sets the layout, then init wires the title
 * bar views and fills the label through getVersion.
 */
package com.allatia.showclass.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;

public class AboutusActivity extends AbActivity {
	
	/** 返回*/
	private ImageView backImageView;
	/** 标题*/
	private TextView actionbar_name_textview;
	/** 正在加载*/
	private ProgressBar actionbar_progress;
	/** 版本*/
    private TextView about_us_version_textView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.aboutus);
        
        init();
    }
	
	/**
	 * 初始化控件
	 */
	private void init()
	{
		actionbar_name_textview = (TextView)findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("关于我们");

        backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutusActivity.this.finish();
			}
		});

		actionbar_progress = (ProgressBar)findViewById(R.id.actionbar_progress);
		// INVISIBLE rather than GONE, so the spinner keeps its space in the title bar while
		// nothing loads here.
		actionbar_progress.setVisibility(View.INVISIBLE);

        about_us_version_textView = (TextView)findViewById(R.id.about_us_version_textView);
		about_us_version_textView.setText(getVersion());
	}

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Reads this package's own PackageInfo with no extra flags and appends its versionName to
        // the localized prefix; any exception, such as the package not being found, returns the
        // fallback resource string instead of propagating.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return this.getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.can_not_find_version_name);
        }
    }
}
