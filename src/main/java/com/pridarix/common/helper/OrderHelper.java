/*
 * Keeps a single shared cart order, held by ApplicationHelper, and changes it as menu items are
 * added or removed. A cart line is matched by menu item id, plus sub item id when a sub item is
 * given, and repeated adds raise its quantity instead of adding a duplicate line. Each add or
 * remove ends in updateCartTotal, which clears any discount, coupon and credit points and then
 * recomputes totals and tax. prepareOrder must run first so the order exists with an empty item
 * list, because several methods call size() on that list without a null check.
 */
package com.pridarix.common.helper;

import android.content.Context;

import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.models.Order;
import com.pridarix.common.models.OrderItem;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.SubMenuItem;
import com.pridarix.common.models.Tax;
import com.pridarix.common.models.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Static helpers only; all of them except setCartTotal, getMenuItem and getOrderCount(Order) read
 * or change the order stored in ApplicationHelper.
 */
public class OrderHelper {

	/**
	 * Creates the order on first use, then raises the matching line by one or inserts a new line
	 * with quantity 1 at the front of the list.
	 */
	public static void addToCart(Context context,MenuItem menuItem , SubMenuItem subMenuItem)
	{
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		if(applicationHelper.getOrder() == null)
		{
			OrderHelper.prepareOrder(context);
		}
		Order order = applicationHelper.getOrder();
		boolean alreadySet = false;
		if(order != null && order.getOrderItems().size() > 0)
		{
			for (OrderItem orderItem: order.getOrderItems())
			{
				// Without a sub item id, the first line with the same menu item id matches,
				// whatever sub item that line carries.
				if(subMenuItem != null && subMenuItem.getId() != null)
				{
					if(orderItem.getSubItemId() != null && Objects.equals(orderItem.getSubItemId(), subMenuItem.getId()))
					{
						if(Objects.equals(orderItem.getMenuItemId(), menuItem.getId()))
						{
							orderItem.setQuantity(orderItem.getQuantity() + 1);
							alreadySet = true;
							break;
						}
					}

				}
				else
				{
					if(orderItem.getMenuItemId() != null && Objects.equals(orderItem.getMenuItemId(), menuItem.getId()))
					{
						orderItem.setQuantity(orderItem.getQuantity() + 1);
						alreadySet = true;
						break;
					}
				}
			}
		}
		if(!alreadySet)
		{
			// Inserting at index 0 puts the newest line first in the list.
			order.getOrderItems().add(0,prepareOrderItem(menuItem,subMenuItem));

		}
		updateCartTotal(order);
	}

	/**
	 * Matches on menu item id only, so it lowers the first line for that item even when several
	 * sub item lines share it.
	 */
	public static void removeFromCart(final MenuItem menuItem) {
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		Order order = applicationHelper.getOrder();
		if(order != null && order.getOrderItems().size() > 0)
		{
			for (final OrderItem orderItem : order.getOrderItems()) {
				if (orderItem.getMenuItemId() != null && Objects.equals(orderItem.getMenuItemId(), menuItem.getId())) {
					{
						if (orderItem.getQuantity() == 1) {
							// Breaking straight after remove stops the for-each from reading the
							// changed list, which would throw ConcurrentModificationException.
							order.getOrderItems().remove(orderItem);
							break;
						}

						if (orderItem.getQuantity() > 1) {
							orderItem.setQuantity(orderItem.getQuantity() - 1);
						}
						// A line whose quantity is zero or less is left unchanged, and the search
						// still stops at the first match.
						break;
					}
				}
			}
		}
		if(order != null)
			updateCartTotal(order);
	}

	/**
	 * Only raises the quantity of an existing matching line; if no line matches, the cart is left
	 * as it was and only the totals are recomputed.
	 */
	public static void addOrderItem(OrderItem orderItem)
	{
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		Order order = applicationHelper.getOrder();
		if(order != null && order.getOrderItems().size() > 0)
		{
			for (OrderItem item : order.getOrderItems())
			{
				if(orderItem.getSubItemId() != null)
				{
					if(item.getSubItemId() != null && Objects.equals(orderItem.getSubItemId(), item.getSubItemId()))
					{
						if(Objects.equals(item.getMenuItemId(), orderItem.getMenuItemId()))
						{
							item.setQuantity(item.getQuantity() + 1);
							break;
						}
					}

				}
				else
				{
					if(item.getMenuItemId() != null && Objects.equals(item.getMenuItemId(), orderItem.getMenuItemId()))
					{
						item.setQuantity(item.getQuantity() + 1);
						break;
					}
				}
			}
		}
		if(order != null)
			updateCartTotal(order);
	}

	/**
	 * Lowers the matching line by one or removes it when its quantity is 1, matching on sub item
	 * id and menu item id the same way addOrderItem does.
	 */
	public static void removeOrderItem(OrderItem orderItem) {
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		Order order = applicationHelper.getOrder();
		if(order != null && order.getOrderItems().size() > 0)
		{
			for (final OrderItem item : order.getOrderItems()) {
				if (orderItem.getSubItemId() != null) {
					if (item.getSubItemId() != null && Objects.equals(orderItem.getSubItemId(), item.getSubItemId())) {
						if (Objects.equals(item.getMenuItemId(), orderItem.getMenuItemId())) {
							{
								if (item.getQuantity() == 1) {
									order.getOrderItems().remove(item);
									break;
								}

								if (item.getQuantity() > 1) {
									item.setQuantity(item.getQuantity() - 1);
								}
								break;
							}
						}
					}

				} else {
					if (item.getMenuItemId() != null && Objects.equals(item.getMenuItemId(), orderItem.getMenuItemId())) {
						{
							if (item.getQuantity() == 1) {
								order.getOrderItems().remove(item);
								break;
							}

							if (item.getQuantity() > 1) {
								item.setQuantity(item.getQuantity() - 1);
							}
							break;
						}
					}
				}
			}
		}
		if(order != null)
			updateCartTotal(order);
	}


	/**
	 * The price comes from the sub item when it has an id, otherwise from the menu item's offer
	 * price.
	 */
	private static OrderItem prepareOrderItem(MenuItem menuItem , SubMenuItem subMenuItem)
	{
		OrderItem orderItem = new OrderItem();
		orderItem.setMenuItemId(menuItem.getId());
		orderItem.setMenuItemName(menuItem.getName());
		if(subMenuItem != null && subMenuItem.getId() != null)
		{// menu item has submenu
			orderItem.setSubItemName(subMenuItem.getName());
			orderItem.setSubItemId(subMenuItem.getId());
			orderItem.setPrice(subMenuItem.getPrice());
		}
		else
		{// menu item doesnt have submenu
			orderItem.setSubItemName(null);
			orderItem.setSubItemId(null);
			orderItem.setPrice(menuItem.getOfferPrice());
		}
		orderItem.setQuantity(1);
		if(menuItem.getType() != null)
		{
			orderItem.setType(menuItem.getType());
		}
		if(menuItem.getSubType() != null)
		{
			orderItem.setSubType(menuItem.getSubType());
		}

		// The order id is copied only once the stored order has one.
		Order order = ApplicationHelper.getInstance().getOrder();
		if(order != null && order.getId() != null) {
			orderItem.setOrderId(order.getId());
		}
		return orderItem;
	}

	/**
	 * Replaces any stored order with a fresh one holding zeroed amounts, an empty item list and
	 * the under-process state.
	 */
	public static void prepareOrder(Context context)
	{
		Order order = new Order();
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		order.setDeviceId(applicationHelper.getAppDetails().getDeviceId(context));
		Site site = applicationHelper.getSite(context);
		if(site != null)
		{
			order.setSiteId(site.getId());
			order.setOrgId(site.getOrgId());
			// Use the first tax
			if(site.getTaxes() != null && site.getTaxes().size() > 0)
			{
				// Only the site's first tax is used, and only it affects setCartTotal.
				order.setTax(site.getTaxes().get(0));
			}

		}

		//set current date
		Date date = new Date(System.currentTimeMillis());
		// The date is stored as text in the device's default locale date-time style.
		DateFormat formatter = DateFormat.getDateTimeInstance();
		order.setOrderDate(formatter.format(date));
		if(applicationHelper.getAppDetails().isLogin(context))
		{
			User user = applicationHelper.getUser(context);
			order.setUserId(user.getId());
			order.setCustomerName(user.getName());
			if(user.getPhone() != null)
				order.setCustomerPhone(user.getPhone());
			if(user.getEmail() != null)
				order.setCustomerEmail(user.getEmail());

			if(user.getOrderStatus() != null)
				order.setUserOrderStatus(user.getOrderStatus());
			if(user.getReferCodeStatus() != null)
				order.setReferStatus(user.getReferCodeStatus());

		}
		order.setTaxAmount(0D);
		order.setTotalAmount(0D);
		order.setTotalPayable(0D);
		order.setDeliveryCharges(0D);
		order.setDiscount(0D);
		order.setCreditPoints(0L);
		order.setOrderState(ParamConstants.ORDER_STATE_UNDER_PROCESS);
		List<OrderItem> orderItems = new ArrayList<>();
		order.setOrderItems(orderItems);
		applicationHelper.setOrder(order);
	}

	/**
	 * Turns a cart line back into a bare MenuItem whose offer price is the line price, so
	 * prepareOrderItem rebuilds the same price from it.
	 */
	public static MenuItem getMenuItem(OrderItem orderItem)
	{
		MenuItem menuItem = new MenuItem();
		menuItem.setId(orderItem.getMenuItemId());
		menuItem.setOfferPrice(orderItem.getPrice());
		menuItem.setName(orderItem.getMenuItemName());
		return menuItem;
	}

	// Update total amount
	public static void updateCartTotal(Order order)
	{
		order.setDiscount(0D);
		order.setCoupon(null);
		order.setCouponCode(null);
		order.setCreditPoints(0L); // Resetting credit point as total order items has been changed
		setCartTotal(order);
	}

	/**
	 * Sums price times quantity, takes tax as a percentage of the total after discount, then
	 * subtracts credit points without clearing the stored discount, unlike updateCartTotal.
	 */
	public static void setCartTotal(Order order)
	{
		Double total = 0D;

		if(order.getOrderItems() != null && order.getOrderItems().size() > 0)
		{
			for (OrderItem orderItem : order.getOrderItems())
			{
				total = total + (orderItem.getPrice() * orderItem.getQuantity());
			}
		}
		order.setTotalAmount(total);

		Double discount = 0D;
		// Item price after applying discount.
		if(order.getDiscount() != null)
		{
			discount = order.getDiscount();
		}

		Long creditPoints = 0L;
		if(order.getCreditPoints() != null)
		{
			creditPoints = order.getCreditPoints();
		}
		Double totalPayable;
		Double taxAmount = 0D;
		Double totalWithDiscount  = total - discount;
		if(order.getTax() != null)
		{
			Tax tax = order.getTax();
			// Example: 2 x 50 plus 1 x 30 gives 130, less a discount of 10 gives 120; a 5 percent
			// tax adds 6, and 20 credit points leave 106 payable.
			taxAmount = (tax.getValue() * totalWithDiscount)/100;
			totalPayable = totalWithDiscount + taxAmount - creditPoints;
		}
		else
		{
			totalPayable = totalWithDiscount - creditPoints;
		}
		order.setTaxAmount(taxAmount);
		order.setTotalPayable(totalPayable);
	}

	/**
	 * Counts units, not lines: lines with quantities 2 and 3 give 5; with no order it returns 0.
	 */
	public static int getOrderCount()
	{
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		Order order = applicationHelper.getOrder();
		int count = 0;
		if(order != null && order.getOrderItems() != null) {

			for (OrderItem orderItem : order.getOrderItems()) {
				count = count + orderItem.getQuantity();
			}
		}
		return count;
	}

	public static int getOrderCount(Order order)
	{
		int count = 0;
		if(order != null && order.getOrderItems() != null) {

			for (OrderItem orderItem : order.getOrderItems()) {
				count = count + orderItem.getQuantity();
			}
		}
		return count;
	}

	/**
	 * Adds up the quantities of every line with this menu item id, so two sub item lines of
	 * quantities 2 and 1 give 3; with no match it returns 0.
	 */
	public static Integer checkMenuItemInCart(Integer menuItemId)
	{
		ApplicationHelper applicationHelper = ApplicationHelper.getInstance();
		Order order = applicationHelper.getOrder();
		Integer count = 0;
		if(order != null && order.getOrderItems().size() > 0)
		{
			for (OrderItem orderItem : order.getOrderItems())
			{
				if(orderItem.getMenuItemId() != null && orderItem.getMenuItemId().equals(menuItemId))
				{
					count = count + orderItem.getQuantity();
				}
			}
		}
		return count;
	}


}
