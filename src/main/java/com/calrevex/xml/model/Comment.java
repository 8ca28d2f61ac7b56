/*
 * Film review record that a parser fills by element name and that moves between Android components
 * as a Parcelable. The static map pairs each xml element with the field that receives it.
 * writeToParcel flattens the fields in a fixed order that the CREATOR must read back in exactly
 * the same order. The SpannableString fields, optTimeAndFrom, flowernum and optIsDing are not
 * written to the parcel.
 */
package com.calrevex.xml.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.calrevex.util.Utils;

import java.util.HashMap;

import unnamed.CommentParcelCreator;

/**点影评model
 * 
 */
public class Comment implements Parcelable{

	public static final String TAG = "Parcelable";
	
	/**
	 * Maps each xml element name to the field of this class that receives it.
	 */
	private static HashMap<String, String>  parserPropertyMap = new HashMap<String, String>();
	
	/**影评ID*/
	public  String commentid;
	
	/**影评内容*/
	public  String body= "";
	
	/**会员ID*/
	public  String memberid;
	
	/**会员昵称*/
	public  String nickname= "";
	
	/**会员等级*/
	public  String tag= "";
	
	/**影评图片ID*/
	public  String relateid;
	
	/** 影评图片URL*/
	public  String logo= "";
	
	/** 影评图片URL*/
	public  String picture= "";
	
	/**上传图片的略缩图地址*/
	public  String smallpicture= "";
	
	/**上传图片的中图地址*/
	public  String middlepicture= "";
	
	/**转发影评--会员头像*/
	public  String tansfersmallpicture= "";
	
	/**转发影评--影评图片中图URL*/
	public  String transfermiddlepicture= "";
	
	/**影评回复数*/
	public  String replycount="";
	
	/** 转发数*/
	public  String transfercount= "";
	
	/**影评时间*/
	public long addtime = 0L;
	
	/**尾注*/
	public  String address= "";
	
	/**是否是粉丝：；false/true*/
	public String isbuy= "";
	
	/**原评论id, 希望转发时填*/
	public  String transferid;
	
	/**会员昵称，希望转发时填，当transferid 不为空时，多余参数*/
	public String transfernickname = "";
	
	/**会员ID，转发影评--会员ID*/
	public String transfermemberid;
	
	/**转发影评--影评内容*/
	public String transferbody = "";
	
	/**转发影评--影评图片URL*/
	public String transferpicture = "";
	
	/**转发影评--会员头像*/
	public String transferlogo = "";
	
	public  String pointx= "";
	
	public  String pointy= "";
	
	/**
	 * Display form of the body; as a SpannableString it is not written to the parcel.
	 */
	public SpannableString optBody;
	
	public String optTimeAndFrom = "";
	
	public SpannableString optReplyAndReship;
	
	public SpannableString optTransferBody;
	
	public  String generalmark = "";//0,1,2,则表示评论为差评，中评，好评
	
	public int flowernum = 0;//影评送花数
	
	public boolean optIsDing;//是否顶过
	
	static{
		// Every key equals its field name. addtime and flowernum are the only targets that are not
		// Strings. smallpicture, middlepicture, tansfersmallpicture, transfermiddlepicture, pointx
		// and pointy have no entry.
		parserPropertyMap.put("commentid", "commentid");
		parserPropertyMap.put("body", "body");
		parserPropertyMap.put("memberid", "memberid");
		parserPropertyMap.put("nickname", "nickname");
		parserPropertyMap.put("tag", "tag");
		parserPropertyMap.put("relateid", "relateid");
		parserPropertyMap.put("logo", "logo");
		parserPropertyMap.put("picture", "picture");
		parserPropertyMap.put("replycount", "replycount");
		parserPropertyMap.put("transfercount", "transfercount");
		parserPropertyMap.put("addtime", "addtime");
		parserPropertyMap.put("address", "address");
		parserPropertyMap.put("isbuy", "isbuy");
		parserPropertyMap.put("transferid", "transferid");
		parserPropertyMap.put("transfernickname", "transfernickname");
		parserPropertyMap.put("transfermemberid", "transfermemberid");
		parserPropertyMap.put("transferbody", "transferbody");
		parserPropertyMap.put("transferpicture", "transferpicture");
		parserPropertyMap.put("transferlogo", "transferlogo");
		parserPropertyMap.put("generalmark", "generalmark");
		parserPropertyMap.put("flowernum", "flowernum");
	}
	
	/**
	 * 本地field和 xmlparser的map映射关系 get
	 * @return
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		// Returns the shared static map, not a copy.
		return parserPropertyMap;
	}
	
	/**
	 * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
	 */
	@Override
	public int describeContents() {
		Utils.Log(TAG, "describeContents");
		// 0 means that no file descriptors are among the written values.
		return 0;
	}

	/**
	 * 将类的数据写入外部提供的 Parcel 中。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Utils.Log(TAG, "writeToParcel");
		// Writes 25 strings and one long, with addtime as the 15th value. A parcel carries no
		// field names, so the creator must read in exactly this order, and one mismatch shifts
		// every later value.
		dest.writeString(commentid);
		dest.writeString(body);
		dest.writeString(memberid);
		dest.writeString(nickname);
		dest.writeString(tag);
		dest.writeString(relateid);
		dest.writeString(logo);
		dest.writeString(picture);
		dest.writeString(smallpicture);
		dest.writeString(middlepicture);
		dest.writeString(tansfersmallpicture);
		dest.writeString(transfermiddlepicture);
		dest.writeString(replycount);
		dest.writeString(transfercount);
		dest.writeLong(addtime);
		dest.writeString(address);
		dest.writeString(isbuy);
		dest.writeString(transferid);
		dest.writeString(transfernickname);
		dest.writeString(transfermemberid);
		dest.writeString(transferbody);
		dest.writeString(transferpicture);
		dest.writeString(transferlogo);
		dest.writeString(pointx);
		dest.writeString(pointy);
		dest.writeString(generalmark);
	}
	
	/**初始化 CREATOR 域，该类实现了 Parcelable.Creator 接口。
	 * 实现 Parcelable.Creator 接口的任何类型都必须有一个名为 CREATOR 的静态域，
	 * 它指向为所有可能的 Parcel 实例创建类型 T 的接口。*/
	public static final Parcelable.Creator<Comment> CREATOR = new CommentParcelCreator();
	
}
