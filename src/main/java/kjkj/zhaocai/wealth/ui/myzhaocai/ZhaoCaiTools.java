/*
 * Static helpers for showing amounts and banks. Three methods round a number to a float or double.
 * Two put an amount string into TextViews: one sizes the integer and fraction parts differently in
 * one view, the other splits them across two views. One shows a short toast, and one maps a bank
 * name to a drawable id. The methods share no state and can be called in any order.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import kjkj.zhaocai.wealth.R;

public class ZhaoCaiTools {
	
	 private static Handler handler;
	 private static Dialog loadingDialog;
    /**
     * Rounds to at most two decimals by formatting with "#.##" and parsing the text back, e.g.
     * "3.14159" gives 3.14 and "2.50" gives 2.5; non-numeric input makes Double.parseDouble throw
     * NumberFormatException.
     */
    public static double getStringToDouble3(String sourceData){
    	  double value = Double.parseDouble(sourceData);
          DecimalFormat df = new DecimalFormat("#.##");
     	 double get_double=Double.parseDouble(df.format(value));
     	 Log.e("String1", String.valueOf(get_double));
     	 return get_double;
    }
    /**
     * Rounds to the nearest multiple of 1/val: sourceData 2.346 with val 100 gives round(234.6) =
     * 235, then 235/100 = 2.35f; with val 0 the division is 0f/0, which yields NaN.
     */
    public static Float getStringToFloat1(double sourceData,int val){
   	    int i =(int)Math.round(val*sourceData);
   	 return (float)i/val;
   }
    /**
     * The pattern sf must produce text Float.valueOf accepts: "0.0" on 2.36 gives "2.4" and 2.4f,
     * while "#,##0.00" on 1234 gives "1,234.00" and a NumberFormatException.
     */
    public static Float getStringToFloat2(double sourceData,String sf){
	    DecimalFormat df = new DecimalFormat(sf);
	    String str=df.format(sourceData);
	 return   Float.valueOf(str);
   }
/**
 * 美化数字个textview
 */
	public static  void ZhaoCaisetText(TextView tv,String s,  Context context) {
		// Empty or "0" becomes "0.00"; a null s throws NullPointerException here.
		if(s.isEmpty() || s.equals("0")){
			s="0.00";
		}
		// Appending ".00" when there is no dot keeps indexOf(".") below at 0 or more, e.g. "12"
		// becomes "12.00".
		if(s.indexOf(".")==-1){
			s=s+".00";
		}
		Spannable WordtoSpan = new SpannableString(s);        
		// The first span covers the integer part plus the dot, the second the fraction: for
		// "12.50" these are [0,3) "12." and [3,5) "50". Both sizes go through px2sp, so at
		// scaledDensity 2.0 they are 25 and 18.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(px2sp(50,context)), 0, s.indexOf(".")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        WordtoSpan.setSpan(new AbsoluteSizeSpan(px2sp(35,context)), s.indexOf(".")+1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        tv.setText(WordtoSpan); 
        tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Divides by the font scale density and adds 0.5 before the int cast to round half up, e.g. 50
	 * / 3.0 + 0.5 = 17.17 gives 17.
	 */
	private static int px2sp(float pxValue, Context context) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;     
		return (int) (pxValue / fontScale + 0.5f);  
		} 
	
	/**
	 * 设置textview的内容
	 */
	public static  void ZhaoCaiSetText(TextView intTv, TextView fractionTv,String s, Context context){
		// null, "" and "null" all become the placeholder "_.__", which still contains a dot and so
		// splits into "_" and ".__"; "0" becomes "0.00".
		if(s==null){
			s="_.__";
		}else if("".equals(s)){
			s="_.__";
		}else if("0".equals(s)){
			s="0.00";
		}else if("null".equals(s)){
			s="_.__";
		}else if(s.isEmpty()){
			s="_.__";
		}else if(s.indexOf(".")==-1){
			s=s+".00";
		}
		// Splits at the last dot; e.g. "1234.56" puts "1234" in intTv and ".56" in fractionTv, the dot
		// staying with the fraction.
		String fractionPart = s.substring(s.lastIndexOf("."),s.length());
		String intPart = s.substring(0,s.lastIndexOf("."));
		intTv.setText(intPart);
		fractionTv.setText(fractionPart);
	}
	
	public static void ToastShow(Context context, String values){
		Toast.makeText(context, values, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 银行卡头像
	 */
	public static int BankImage(Context context ,String bankName) {
			// Stays 0 when bankName matches none of the names, so callers then get 0 rather than a
			// drawable id.
			int iconRes=0;
			if (bankName.equals("")) {
				iconRes = R.drawable.ic_launcher;
			}else if (bankName.equals("中国银行")) {
				iconRes = R.drawable.zhongguo_bank;
			}else if (bankName.equals("招商银行")) {
				iconRes = R.drawable.zhaoshang_bank;
				}else if (bankName.equals("建设银行")||bankName.equals("中国建设银行")) {
				iconRes = R.drawable.jianshe_bank;
				}else if (bankName.equals("交通银行")) {
				iconRes = R.drawable.jiaotong_bank;
			}else if (bankName.equals("农业银行")||bankName.equals("中国农业银行")) {
				iconRes = R.drawable.nongye_bank;
				}else if (bankName.equals("工商银行")||bankName.equals("中国工商银行")) {
				iconRes = R.drawable.gongshang_bank;
				}else if (bankName.equals("中国邮政")||bankName.equals("中国邮政储蓄银行")) {
				iconRes = R.drawable.youzheng_bank;
				}else if (bankName.equals("包商银行")) {
				iconRes = R.drawable.baoshang_bank;
			}else if (bankName.equals("平安银行")||bankName.equals("平安银行（深发展）")) {
				iconRes = R.drawable.pingan_bank;
				}else if (bankName.equals("浦发银行")||bankName.equals("上海浦东发展银行")) {
				iconRes = R.drawable.pufa_bank;
			}else if (bankName.equals("民生银行")||bankName.equals("中国民生银行")) {
				iconRes = R.drawable.minsheng_bank;
			}else if (bankName.equals("北京农商银行")) {
				iconRes = R.drawable.beijingnongshang_bank;
			}else if (bankName.equals("北京银行")) {
				iconRes = R.drawable.beijing_bank;
			}else if (bankName.equals("渤海银行")) {
				iconRes = R.drawable.bohai_yinhang;
			}else if (bankName.equals("光大银行")||bankName.equals("中国光大银行")) {
				iconRes = R.drawable.guangda_bank;
			}else if (bankName.equals("广东发展")||bankName.equals("广东发展银行")) {
				iconRes = R.drawable.guangdongfazhan_bank;
			}else if (bankName.equals("广发银行")) {
				iconRes = R.drawable.guangfa_bank;
			}else if (bankName.equals("杭州银行")) {
				iconRes = R.drawable.hangzhou_bank;
			}else if (bankName.equals("花旗银行")) {
				iconRes = R.drawable.huaqi_bank;
			}else if (bankName.equals("华夏银行")) {
				iconRes = R.drawable.huaxia_bank;
			}else if (bankName.equals("汇丰银行")) {
				iconRes = R.drawable.huifeng_bank;
			}else if (bankName.equals("江苏银行")) {
				iconRes = R.drawable.jiangshu_bank;
				}else if (bankName.equals("锦州银行")) {
				iconRes = R.drawable.jinzhou_bank;
			}else if (bankName.equals("南洋商业银行")) {
				iconRes = R.drawable.nanyangshangye_bank;
			}else if (bankName.equals("宁波银行")) {
				iconRes = R.drawable.ningbi_bank;
			}else if (bankName.equals("上海银行")) {
				iconRes = R.drawable.shanghai_bank;
			}else if (bankName.equals("深圳发展")) {
				iconRes = R.drawable.shenzhenfazhan_bank;
			}else if (bankName.equals("天津银行")) {
				iconRes = R.drawable.tianjin_bank;
			}else if (bankName.equals("星辰银行")) {
				iconRes = R.drawable.xingchen_bank;
			}else if (bankName.equals("兴业银行")) {
				iconRes = R.drawable.xingye_bank;
			}else if (bankName.equals("渣打银行")) {
				iconRes = R.drawable.zada_bank;
			}else if (bankName.equals("浙商银行")) {
				iconRes = R.drawable.zheshang_bank;
			}else if (bankName.equals("中信实业")) {
				iconRes = R.drawable.zhongxinshiye_bank;
			}else if (bankName.equals("中信银行")) {
				iconRes = R.drawable.zhongxin_bank;
			}else if (bankName.equals("广州银行")) {
				iconRes = R.drawable.guangzhou_bank;
			}
			return iconRes;
	 }
	}
