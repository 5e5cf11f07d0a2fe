/*
 * Builds one tracking event from string fields that can only be written: there are no getters, so
 * the values are reached only through Java serialization or reflection. A field that is never set
 * stays null, and setting one twice keeps the last value. The class implements Serializable
 * without declaring a serialVersionUID, so Java computes one from the class shape. Adding or
 * removing a field therefore changes it, and objects serialized before the change can no longer be
 * read back.
 */
package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Tracking event. Each setter returns the event, so calls can be chained.
 */
public class EPlus implements Serializable {
	/**
	 * Fields keep their snake case spelling with the ygm_ prefix, and each setter name is built
	 * from its field name. Renaming a field therefore also means renaming its setter and every
	 * call site in a chain.
	 */
	private String ygm_action_code;
	private String ygm_action_type;
	private String ygm_action_tag;
	private String ygm_action_referrer;
	private String ygm_action_referrer_tag;
	private String ygm_action_commdity_id;
	private String ygm_action_coupon_code;
	private String ygm_action_promotioninfo_id;
	private String ygm_action_group;
	private String ygm_action_category_id;
	private String ygm_action_category_highid;
	private String ygm_action_page;
	private String ygm_action_ad_id;
	private String ygm_page_id;
	private String referrer;
	private String ext_5;

	/**
	 * Every setter has this shape: it stores the argument as given, null included, and returns
	 * this same instance rather than a copy. For that reason, two chains started on one object
	 * write into the same event.
	 */
	public EPlus setYgm_action_code(String ygm_action_code) {
		this.ygm_action_code = ygm_action_code;
		return this;
	}

	public EPlus setYgm_action_type(String ygm_action_type) {
		this.ygm_action_type = ygm_action_type;
		return this;
	}

	public EPlus setYgm_action_tag(String ygm_action_tag) {
		this.ygm_action_tag = ygm_action_tag;
		return this;
	}

	public EPlus setYgm_action_referrer(String ygm_action_referrer) {
		this.ygm_action_referrer = ygm_action_referrer;
		return this;
	}

	public EPlus setYgm_action_referrer_tag(String ygm_action_referrer_tag) {
		this.ygm_action_referrer_tag = ygm_action_referrer_tag;
		return this;
	}

	public EPlus setYgm_action_commdity_id(String ygm_action_commdity_id) {
		this.ygm_action_commdity_id = ygm_action_commdity_id;
		return this;
	}

	public EPlus setYgm_action_coupon_code(String ygm_action_coupon_code) {
		this.ygm_action_coupon_code = ygm_action_coupon_code;
		return this;
	}

	public EPlus setYgm_action_promotioninfo_id(String ygm_action_promotioninfo_id) {
		this.ygm_action_promotioninfo_id = ygm_action_promotioninfo_id;
		return this;
	}

	public EPlus setYgm_action_group(String ygm_action_group) {
		this.ygm_action_group = ygm_action_group;
		return this;
	}

	public EPlus setYgm_action_category_id(String ygm_action_category_id) {
		this.ygm_action_category_id = ygm_action_category_id;
		return this;
	}

	public EPlus setYgm_action_category_highid(String ygm_action_category_highid) {
		this.ygm_action_category_highid = ygm_action_category_highid;
		return this;
	}

	public EPlus setYgm_action_page(String ygm_action_page) {
		this.ygm_action_page = ygm_action_page;
		return this;
	}

	public EPlus setYgm_action_ad_id(String ygm_action_ad_id) {
		this.ygm_action_ad_id = ygm_action_ad_id;
		return this;
	}

	public EPlus setYgm_page_id(String ygm_page_id) {
		this.ygm_page_id = ygm_page_id;
		return this;
	}

	public EPlus setReferrer(String referrer) {
		this.referrer = referrer;
		return this;
	}

	public EPlus setExt_5(String ext_5) {
		this.ext_5 = ext_5;
		return this;
	}
}
