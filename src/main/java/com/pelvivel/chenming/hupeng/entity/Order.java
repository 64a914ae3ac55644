/*
 * Wraps one page of orders as a list of OrderList rows; a null list means it was never set.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

/**
 * One page of the order list.
 */
public class Order {
    private List<OrderList> apiOrderForm;

    public List<OrderList> getApiOrderForm() {
        return apiOrderForm;
    }

    public void setApiOrderForm(List<OrderList> apiOrderForm) {
        this.apiOrderForm = apiOrderForm;
    }
}
