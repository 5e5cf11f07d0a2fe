package com.norterix.entity.model;

/**
 * Row of a category or search result: a commodity, or the recommendations shown when nothing
 * was found. The type is the row's view type.
 */
public class CategoryAndSearchItem {
	private int type;
	private Commodity commodity;
	private EGuessYouLike eGuessYouLike;

	public CategoryAndSearchItem(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Commodity getCommodity() {
		return commodity;
	}

	public void setCommodity(Commodity commodity) {
		this.commodity = commodity;
	}

	public EGuessYouLike geteGuessYouLike() {
		return eGuessYouLike;
	}

	public void seteGuessYouLike(EGuessYouLike eGuessYouLike) {
		this.eGuessYouLike = eGuessYouLike;
	}
}
