/*
 * Submits the signed-in user's edited profile and, once the server accepts it, copies the new
 * values into the shared UserInfo session. setData fills the public profile fields.
 * packageProtocol sends them with the session token and an MD5 digest of the password from
 * Tools.getMD5Str. parseProtocol updates UserInfo before calling the delegate registered with
 * setDelegate. Apart from code and msg, nothing from the reply is read.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateUserInfo extends ProtocolBase
{
  static final String CMD = "updateUserInfo";

  Protocol_updateUserInfoDelegate delegate;

  /**
   * All thirteen values should be set here before packageProtocol, because the public fields it
   * reads start as null, and a null value is dropped from the JSON body by put.
   */
  public void setData(String username, String password, String nick_name, String birthday, String user_sex, String user_mobile,
                      String email, String conn_person, String conn_tel, String rest_city, String self_sign, String qq_no, String twitter_no)
  {
    this.username = username;
    this.password = password;
    this.nick_name = nick_name;
    this.birthday = birthday;
    this.user_sex = user_sex;
    this.user_mobile = user_mobile;
    this.email = email;
    this.conn_person = conn_person;
    this.conn_tel = conn_tel;
    this.rest_city = rest_city;
    this.self_sign = self_sign;
    this.qq_no = qq_no;
    this.twitter_no = twitter_no;
  }

  public Protocol_updateUserInfo setDelegate(Protocol_updateUserInfoDelegate delegate)
  {
    this.delegate = delegate;
    return this;
  }


  public String username;//登录账号
  public String password;//登录密码
  public String nick_name;//姓名,昵称
  public String birthday;//生日日期
  public String user_sex;// 性别
  public String user_mobile;//手机号码
  public String email;
  public String conn_person;
  public String conn_tel;//联系人电话

  public String rest_city;
  public String self_sign;
  public String qq_no;
  public String twitter_no;


  @Override
  public String getUrl()
  {
    return "http://app.carservice.example:151/NewVehicle/updateUserInfo";
  }


  @Override
  public String packageProtocol()
  {
    JSONObject _joRequest = new JSONObject();
    try
    {
      _joRequest.put("token", UserInfo.getInstance().token);
      // The username field is sent under the key account.
      _joRequest.put("account", username);
      // Only the digest of the password is sent. The plain value stays in the password field and
      // is never copied to UserInfo.
      _joRequest.put("password", Tools.getMD5Str(password));
      _joRequest.put("nick_name", nick_name);
      _joRequest.put("birthday", birthday);
      _joRequest.put("user_sex", user_sex);
      _joRequest.put("user_mobile", user_mobile);
      _joRequest.put("email", email);
      _joRequest.put("conn_person", conn_person);
      _joRequest.put("conn_tel", conn_tel);
      _joRequest.put("rest_city", rest_city);
      _joRequest.put("self_sign", self_sign);
      _joRequest.put("qq_no", qq_no);
      _joRequest.put("twitter_no", twitter_no);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return _joRequest.toString();
  }


  @Override
  public boolean parseProtocol(String strResponse)
  {
    if (strResponse != null)
    {
      JSONObject _joRoot;
      try
      {
        _joRoot = new JSONObject(strResponse);
        // The code is read as text and parsed; only 0 leads to the session update below.
        int _code = Integer.valueOf(_joRoot.getString("code"));
        if (_code == 0)
        {
          // UserInfo changes only after a code 0 reply, and only with the values this object sent,
          // so a refused or failed request leaves the session as it was.
          UserInfo.getInstance().username = username;
          UserInfo.getInstance().nick_name = nick_name;
          UserInfo.getInstance().birthday = birthday;
          UserInfo.getInstance().user_sex = user_sex;
          UserInfo.getInstance().user_mobile = user_mobile;
          UserInfo.getInstance().email = email;
          UserInfo.getInstance().conn_person = conn_person;
          UserInfo.getInstance().conn_tel = conn_tel;

          UserInfo.getInstance().rest_city = rest_city;
          UserInfo.getInstance().self_sign = self_sign;
          UserInfo.getInstance().qq_no = qq_no;
          UserInfo.getInstance().twitter_no = twitter_no;

          // The delegate runs after UserInfo has been updated, so it can read the new profile from
          // the session.
          delegate.updateUserInfoSuccess();
        }
        else
        {
          String _error = _joRoot.getString("msg");
          delegate.updateUserInfoFailed(_error);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        // A malformed reply and a null response share one fixed message, while a refusal from the
        // server passes along its msg.
        delegate.updateUserInfoFailed("网络请求失败！");
      }
    }
    else
    {
      delegate.updateUserInfoFailed("网络请求失败！");
    }
    return false;
  }

  public static interface Protocol_updateUserInfoDelegate
  {
    public void updateUserInfoSuccess();

    public void updateUserInfoFailed(String errorMsg);
  }


}
