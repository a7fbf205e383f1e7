/*
 * Holds the fixed list of 15 bank names for the bank-choice wheel.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai.wheelview;

/**
 * 开户银行选择滚轮中的银行名称。
 */
public class AddressData {

	public static final String[] BANKNAME = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行",
			"交通银行", "招商银行", "中国邮政储蓄银行", "中信银行", "中国光大银行", "华夏银行", "中国民生银行",
			"广发银行", "平安银行", "兴业银行", "上海浦东发展银行" };
}
