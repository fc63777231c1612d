/*
 * Response bean holding a list of ProductBean; the setter stores the caller's list itself, and it
 * starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProductBean;
import java.util.List;

public class ProductsResponseBean extends ResponseBean {

    private List<ProductBean> products;

    public ProductsResponseBean() {
    }

    public List<ProductBean> getProducts() {
        return products;
    }

    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }
}
