/*
 * Feed exposing the parsed adverts as a public list, null until assigned.
 */
package com.calrevex.xml.model;

import java.util.List;

/**广告列表
 */
public class AdvertListFeed extends Feed {
	public List<Advert> advertList;
}
