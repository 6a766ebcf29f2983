/*
 * Turns a numeric result code into a Chinese message text, with one switch case per known code.
 */
package com.syvolia.util;

public class ResponseCodeUtils {
    /**
     * Any code without a case, including 0 and other negative values, falls to the default generic
     * error text, so the result is never empty.
     */
    public static String getText4Res(int resCode) {
        String txt = "";
        switch (resCode) {
            case 7:
                txt = "软件版本号错误，空、大于最大长度";
                break;
            case 10:
                txt = "报文校验错误，可能被恶意修改";
                break;
            case 12:
                txt = "无空闲令牌分配";
                break;
            case 13:
                txt = "服务端内部错误";
                break;
            case 15:
                txt = "令牌序列号重复，建议删除现有的同序列号令牌";
                break;
            case 55:
                txt = "您已退出，请重新登录";
                break;
            case 63:
                txt = "短信码不正确";
                break;
            case 65:
                txt = "商户没有操作权限";
                break;
            case 72:
                txt = "没有相关商户列表信息";
                break;
            case 73:
                txt = "该账户还没有注册会员";
                break;
            case 74:
                txt = "没有相关会员令牌备份信息";
                break;
            case 75:
                txt = "会员账户不存在";
                break;
            case 76:
                txt = "该会员还没有备份过令牌";
                break;
            case 228:
                txt = "发送内容不符";
                break;
            case 232:
                txt = "该号码发送次数太多";
                break;
            case 1007:
                txt = "令牌处于禁用状态";
                break;
            case 1008:
                txt = "令牌被永久禁用，可能是时间偏移超过12小时";
                break;
            case 1055:
                txt = "短信验证码错误";
                break;
            case 1056:
                txt = "短信验证码已经超时";
                break;
            // -100 and -200 are the only negative codes with their own text: a network-connection
            // failure and a data-receive error, each asking the user to retry.
            case -100:
                txt = "网络连接失败，请稍后再试！";
                break;
            case -200:
                txt = "数据接收错误，请检查后重试！";
                break;
            default:
                txt = "数据处理发生错误，请稍后再试";
                break;
        }
        return txt;
    }
}
