package com.syvolia.app;

/**
 * 全局常量与运行时全局变量
 * 
 * Server addresses are on placeholder hosts (reached through the JVM proxy); ids and keys that the
 * tree does not give are plain placeholders of the right length.
 */
public class Constants {

	// 报文头 / 签名
	public static final String VERSION = "1.0"; // 报文版本号 varchar(16)
	public static final int MOBILE_TYPE = 21; // 21- Android手机
	public static final int MOBILE_TYPE_MEMBER = 21; // 会员接口的手机类型
	public static final String SHARP = "#"; // 签名字段分隔符
	public static final String ALGORITHM_SHA1 = "SHA-1";

	// 报文类型 PackageType（各不相同）
	public static final int PACK_TPYE_AUTO = 1; // 在线激活（也存为令牌的激活方式）
	public static final int PACK_TYPE_RESUME = 2; // 序列号+服务码恢复激活
	public static final int PACK_TYPE_REAUTO = 3; // 重新激活
	public static final int PACK_TYPE_TIME = 4; // 时间校准
	public static final int PACK_TYPE_ETPS = 5; // 企业列表
	public static final int PACK_TYPE_ETPS_MSG = 6; // 企业消息
	public static final int PACK_TYPE_TOKEN_MSG = 7; // 令牌消息
	public static final int PACK_TYPE_BACKUP = 8; // 令牌备份
	public static final int PACK_TYPE_RECOVER = 9; // 令牌恢复
	public static final int PACK_TYPE_MMM_EMAIL = 10; // 邮件发送服务码
	public static final int PACK_TYPE_MEMBER_LOGIN = 11; // 会员快速登录（发短信）
	public static final int PACK_TYPE_MEMBER_GETSMSCODE_VERIFY = 12; // 获取验证短信
	public static final int PACK_TYPE_MEMBER_CHECKSMSCODE = 13; // 校验短信码
	public static final int PACK_TYPE_MEMBER_RESET_USERID = 14; // 更换绑定手机
	public static final int PACK_TYPE_MEMBER_SUGGEST = 15; // 意见反馈
	public static final int PACK_TYPE_GET_HOTPORT = 16; // 获取共享热点
	public static final int PACK_TYPE_UPLOAD_HOTPORT = 17; // 上传共享热点
	public static final int PACK_TYPE_REQUEST = 18; // 申请部署热点

	// 令牌激活方式 activeType
	public static final int ACTIVE_REAUTO = 1;

	// 服务器地址（无结尾"/"）与接口路径
	public static final String OOAC_URL_HOST = "http://www.token-service.example/ooac";
	public static final String OOAC_URL_ACTIVE = "tokenActive";
	public static final String OOAC_URL_EPTS = "getEtps";
	public static final String OOAC_URL_BACKUP = "tokenBackup";
	public static final String OOAC_URL_RECOVER = "tokenRecover";
	public static final String OOAC_URL_EMAIL = "sendMail";
	public static final String OOAC_URL_SRVTIME = "serverTime";
	public static final String OOAC_URL_SUGGEST = "feedBack";
	public static final String OOAC_MEMBER_LOGIN = "member/login";
	public static final String OOAC_MEMBER_GET_VERIFY_SMSCODE = "member/getVerifySmsCode";
	public static final String OOAC_MEMBER_CHECKSMSCODE = "member/checkSmsCode";
	public static final String OOAC_MEMBER_RESET_USERID = "member/resetUserId";
	public static final String OOAC_MEMBER_GETTOKENMSG = "member/getTokenMsg";
	public static final String OOAC_MEMBER_GETETPSMSG = "member/getEtpsMsg";
	public static final String OOAC_MEMBER_GETHORTPORT = "member/getHotspot";
	public static final String OOAC_MEMBER_UPLOADHOTPORT = "member/uploadHotspot";
	public static final String OOAC_MEMBER_REQUEST = "member/requestHotspot";
	public static final String JSON_HOTSPOT = "json/hotspot";
	public static final String JSON_OPERATE = "json/operate";
	public static final String JSON_CANCEL = "json/cancel";
	public static final String JSON_PHONE = "json/phone";

	// WiFi 认证
	public static final String HTTP = "http://";
	public static final String iWiFi_URL_ACCESS = "iwifi/access";
	public static final String BAIDU = "http://www.baidu.example";
	public static final String NAC_URL = "http://nac.portal.example/ac_portal/login.php";
	public static final String WMC_PN_URL = "http://wmc.portal.example/wmc/pn/auth";
	public static final String IKEYCN = "http://www.ikey.example";
	public static final String DES_KEY = "000000000000000000000000"; // 24字节
	public static final String MD5_KEY = "00000000000000000000000000000000";
	public static final String APPID = "00000000";

	// 商户标识与密钥
	public static String gEtpsId_syvoLia = "00000000000000000000000000000000";
	public static final String gEtpsKey_syvoLia = "00000000000000000000000000000000";
	public static String gEtpsId_iWiFi = "00000000000000000000000000000000";
	public static String gEtpsKey_iWiFi = "00000000000000000000000000000000";
	public static final String SMS_PREFIX = "您的验证码为：";
	public static final String SMS_SUFFIX = "，请提交验证码完成激活。";

	// 运行时全局变量
	public static int gMaxTokenCount = 10; // 每个用户最多令牌数
	public static final int gMaxPrivilegeCount = 3; // 每类特权最多摇取次数
	public static boolean gDBTokenChanged = false; // 令牌表已改变，需要重新加载
	public static boolean gEtpsLoad = false; // 本进程已加载企业列表
	public static String gEtpsUrl = ""; // 认证成功后打开的网址
	public static boolean DO_CONNECTING_IWIFI = false; // 正在进行WiFi认证

	// 认证方式
	public static final int AUTH_DYNAMIC = 0; // 动态口令
	public static final int AUTH_RESPONSE = 1; // 挑战应答

	// 服务码 0 不隐藏 1隐藏
	public static final int SERVICECODE_VISIBLE = 0;
	public static final int SERVICECODE_GONE = 1;

	// 激活响应码
	public static final int RESCODE_ASSIGN_ERR = 12; // 无空闲令牌分配
	public static final int RESCODE_SERVICECODE_ERR = 16;
	public static final int RESCODE_RESUME_INFO_ERR = 17;
	public static final int RESCODE_RESUME_TYPE_ERR = 18;
	public static final int RESCODE_ETPS_ERR = 19;

	// 令牌信息位域编码
	public static final int TOKENCODELEN_6 = 0;
	public static final int TOKENCODELEN_8 = 1;
	public static final int INTERVAL_30 = 0;
	public static final int INTERVAL_60 = 1;
	public static final int INTERVAL_90 = 2;
	public static final int INTERVAL_120 = 3;
	public static final int SEEDLEN_16 = 0;
	public static final int SEEDLEN_20 = 1;
	public static final int SEEDLEN_24 = 2;
	public static final int SEEDLEN_32 = 3;
	public static final int SEEDLEN_64 = 4;

	// 其他
	public static final int DEV = 0; // 手机存储（其他值为SD卡）
	public static final String IMAGE_CACHE = "syvolia/imagecache";
	public static final String APP_TYPE = "1"; // 平台号
	public static final String NA = "NA";
	public static final String TAG_IWIFI = "iWiFi";
	public static final String TAG_SYVOLIA = "SyvoLia";
}
