/*
 * Declares operations for making random strings, checking a key and password, deriving codes and
 * tokens, and opening and closing a server connection.
 */
package net.renvedex.intfc;

public interface IkeyAndroidInterface {
  public String RandomStr();        //产生随机字符串
  public String[] Check(String key, String pwd);   //校验＋获取UUID
  public String pwd(String key, long time, String ukey);        //返回授权码
  public String[] Token4Automatic(String uuid, String RandomStr);
  public boolean connect(String ip,int port,int code); //连接服务器
  public void close();    //关闭连接
}
