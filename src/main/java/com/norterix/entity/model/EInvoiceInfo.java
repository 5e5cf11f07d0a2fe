/*
 * Holds the invoice choice of an order: whether the user chose one, kind and type codes, a title,
 * a taxpayer number and the content. Every field has a getter and a setter, so a caller can read
 * the current values, change them and send the same object back.
 */
package com.norterix.entity.model;

/**
 * Invoice of an order. InvoiceKind "1" 单位, InvoiceType "1" 电子发票.
 */
public class EInvoiceInfo {
	/**
	 * String flag whose values are not interpreted anywhere in this class.
	 */
	private String IsUserChoose;
	private String InvoiceKind;
	private String InvoiceType;
	private String InvoiceTitle;
	private String TaxerNum;
	private String InvoiceContent;

	public String getIsUserChoose() {
		return IsUserChoose;
	}

	public void setIsUserChoose(String isUserChoose) {
		this.IsUserChoose = isUserChoose;
	}

	public String getInvoiceKind() {
		return InvoiceKind;
	}

	public void setInvoiceKind(String invoiceKind) {
		this.InvoiceKind = invoiceKind;
	}

	public String getInvoiceType() {
		return InvoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.InvoiceType = invoiceType;
	}

	public String getInvoiceTitle() {
		return InvoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.InvoiceTitle = invoiceTitle;
	}

	public String getTaxerNum() {
		return TaxerNum;
	}

	public void setTaxerNum(String taxerNum) {
		this.TaxerNum = taxerNum;
	}

	public String getInvoiceContent() {
		return InvoiceContent;
	}

	public void setInvoiceContent(String invoiceContent) {
		this.InvoiceContent = invoiceContent;
	}
}
