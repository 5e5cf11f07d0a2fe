package com.norterix.entity.model;

import java.util.List;

/**
 * Delivery areas of a commodity.
 */
public class DeliveryAreasEntity {
	private List<DeliveryAreaEntity> DeliveryAreas;

	public List<DeliveryAreaEntity> getDeliveryAreas() {
		return DeliveryAreas;
	}
}
