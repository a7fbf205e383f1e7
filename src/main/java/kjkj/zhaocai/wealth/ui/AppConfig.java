/*
 * Stores key-value settings as a java.util.Properties file named "config" inside the app-private
 * directory obtained with that same name. getAppConfig keeps one static instance and the context
 * from its first call only. Every get(key) reloads the whole file, and set loads, changes and
 * rewrites it in full. A missing or unreadable file yields empty Properties rather than an error.
 */
package kjkj.zhaocai.wealth.ui;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {
	/**
	 * Used both as the private directory name for getDir and as the file name inside it.
	 */
	private final static String APP_CONFIG = "config";
	// 配置路径
	public final static String PATH_OF_ACTIVITY = "kjkj.zhaocai.wealth.ui.";

	public static final String TEMP_SAVE_FILE = "/mnt/sdcard/CONSDCGMPIC/";
	
	// 签名密钥
	public final static String DIGEST_KEY = "YOUR_DIGEST_KEY";
	// 配置文件
	public final static String CONF_CHECKUP = "perf_checkup";
	// activity标识
	public final static String ACTIVITYNAME = "activity_name";
	
	public final static String FRAGMENTID = "fragment_id";
	
	public final static String FRAGMENTTAG = "sub_frag";
	
	// 切换语言
	public static final String LANGUAGE_CN = "cn";
	public static final String LANGUAGE_EN = "en";
	
	public final static String BEAN = "model";
	
	public static final String MSG_CODE_ACTION_REG = "zhuce";//获取验证码的类型
	public static final String MSG_CODE_ACTION_FINDBACK = "findback";//获取验证码的类型
	public static final String MSG_CODE_ACTION_CHANGEPHONE = "changephone";//获取验证码的类型
	//保存图片标识
	public final static String SAVE_IMAGE_PATH="save_image_path";
	//未登陆状态咨询首页收藏
	public final static String NOT_LOGIN = "not_login";
	public final static int PAGE_TEN = 10;
	public final static int PAGE_FIFTEEN = 15;
	public final static int PAGE_TWEENTY = 20;
	public final static int PAGE_THIRTY = 30;
	
	public final static String TAB_NAME_OF_INDEX = "index" ;
	public final static String TAB_NAME_OF_TODAY = "today" ;
	public final static String TAB_NAME_OF_COLLECT = "collect" ;
	public final static String TAB_NAME_OF_USERCENTER = "usercenter" ;

	public static AppConfig config;
	public static Context mContext;

	/**
	 * Only the first caller's context is kept in mContext; contexts passed later are ignored.
	 */
	public static AppConfig getAppConfig(Context context) {
		
		if( config == null){
			
			config = new AppConfig();
			
			mContext = context ;
		}
		
		return config;
	}

	public Properties get() {
		
		FileInputStream fis = null;
		
		Properties props = new Properties();
		
		try {
			// 读取config目录中的配置文件
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			
			// If the file does not exist yet, this throws; the exception is caught and empty
			// Properties are returned.
			fis = new FileInputStream(dirConf.getPath() + File.separator +APP_CONFIG);
			
			props.load(fis);
		} catch (Exception e) {
			// Close errors are swallowed both here and in finally, including a null stream when
			// the open failed, so get never throws for I/O.
			try {
				fis.close();
			} catch (Exception e2) {
				 
			}
		}finally{
			
			try {
				fis.close();
			} catch (Exception e2) {
				 
			}
		}
		
		return props;
	}

	private void setProps(Properties p) {
		
		FileOutputStream fos = null;
		
		try {
			
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			
			File conf = new File(dirConf, APP_CONFIG);
			
			fos = new FileOutputStream(conf);
			
			// Properties.store with a null comment still writes a timestamp line before the
			// entries.
			p.store(fos, null);
			
			fos.flush();
			
		} catch (Exception e) {
			// On a write failure the error is only printed; set returns normally and the change is
			// lost.
			e.printStackTrace();
		} finally{
			try {
				fos.close();
			} catch (Exception e2) {
				
			}
		}
	}

	public void set(String key, String value) {
		// Loading the current file first keeps the other keys when the file is rewritten; a null
		// value makes Properties.setProperty throw NullPointerException.
		Properties props = get();
		
		props.setProperty(key, value);
		
		setProps(props);
	}

	public String get(String key) {
		
		Properties props = get();
		
		// Returns null when the key is absent from the file.
		return props != null ? props.getProperty(key) : null;
	}

}
