/*
 * Groups the fixed values of the local scan engine: risk grades for apps, categories of risk and
 * of privacy data, integer result codes for a single file scan, and ad display styles. It holds
 * only constants and nested enums, with no behavior of its own.
 */
package com.baidu.security.scansdk.localscan;

public final class LocalScanEngineConstant {
	public enum RiskGrade {
		/**
		 * 恶意App 高风险App 低风险App 安全App
		 */
		MALICIOUS, HIGH_RISK, LOW_RISK, SAFE, UNKNOWN
	};

	// 风险描述
	public enum Risk {
		PRIVACY, PAYMENT, REMOTE, SPREAD, EXPENSE, SYSTEM, FRAUD, ROGUE
	}

	// 隐私保护类型
	public enum PrivacyType {
		BOOK_MARK, LOCATION, SMS, AUDIO_VIDEO, CONTACT, CALENDAR, IDENTITY
	}

	/**
	 * Plain int codes 0 to 3, compared by value rather than through an enum.
	 */
	public static final class FileScanResultCode {
		/**
		 * 扫描完成没有病毒
		 */
		public static final int FILE_SCAN_RESULT_CODE_OK = 0;
		/**
		 * 扫描完成有病毒
		 */
		public static final int FILE_SCAN_RESULT_CODE_HAVE_VIRUS = 1;
		/**
		 * 传入的文件路径有误,或者该路径没有该文件
		 */
		public static final int FILE_SCAN_RESULT_CODE_PATH_WRONG = 2;
		/**
		 * 引擎功能暂时不可用
		 */
		public static final int FILE_SCAN_RESULT_CODE_NOT_WORKING = 3;
	}

	/**
	 * 广告推送的风格
	 * 
	 */
	public enum Style {
		/**
		 * 滚动条
		 */
		BANNER_AD,

		/**
		 * 推荐列表。。
		 */
		OFFER_WALL_AD,

		/**
		 * 弹出框
		 */
		POP_AD,

		/**
		 * 状态栏通知
		 */
		NOTIFICATION_AD,

		/**
		 * 状态栏桌面图标形式
		 */
		SHORTCUT_AD
	}

}
