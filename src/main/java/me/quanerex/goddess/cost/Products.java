/*
 * Builds the fixed list of recharge offers shown for payment, plus an optional custom amount.
 * Every offer grants 1000 coins per yuan, and the price is stored as a decimal string. Both
 * methods add to one shared list kept on the instance and return that same list.
 */
package me.quanerex.goddess.cost;

import java.util.ArrayList;

/**
 * 支付商店与商品
 */
public final class Products {
	/**
	 * Shared by both methods, so each call to retrieveProductInfo appends all five fixed offers
	 * again to whatever is already in it.
	 */
	ArrayList<ProductDetail> mproductlist = new ArrayList<ProductDetail>();

	/**
	 * 检索商品信息
	 */
	public ArrayList<ProductDetail> retrieveProductInfo() {

		ProductDetail product = new ProductDetail();
		product.subject = "充值10元";
		product.body = "可获得10000金币";
		product.price = "10";
		mproductlist.add(product);

		product = new ProductDetail();
		product.subject = "充值50元";
		product.body = "可获得50000金币";
		product.price = "50";
		mproductlist.add(product);

		product = new ProductDetail();
		product.subject = "充值100元";
		product.body = "可获得100000金币";
		product.price = "100";
		mproductlist.add(product);

		product = new ProductDetail();
		product.subject = "充值200元";
		product.body = "可获得200000金币";
		product.price = "200";
		mproductlist.add(product);

		product = new ProductDetail();
		product.subject = "充值1000元";
		product.body = "可获得1000000金币";
		product.price = "1000";
		mproductlist.add(product);

		return mproductlist;
	}

	/**
	 * 自定义商品信息
	 */
	public ArrayList<ProductDetail> selfProductInfo(int coin) {
		// Adds the five fixed offers first, so the custom amount always ends up as the last entry.
		retrieveProductInfo();
		ProductDetail product = new ProductDetail();
		product.subject = "充值" + String.valueOf(coin) + "元";
		// Same rate as the fixed offers: coin 30 gives subject "充值30元", body "可获得30000金币" and
		// price "30".
		int num = coin * 1000;
		product.body = "可获得" + String.valueOf(num) + "金币";
		product.price = String.valueOf(coin);
		mproductlist.add(product);
		return mproductlist;
	}

	/**
	 * 产品信息类
	 */
	public class ProductDetail {
		int resId;
		public String subject;
		public String body;
		public String price;
	}

}
