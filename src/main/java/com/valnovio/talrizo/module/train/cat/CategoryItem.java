package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.ProgramCategoryBean;

/**
 * One row of the category list: a single wide category (the essence one) or a pair of categories;
 * the second of a pair may be null.
 */
class CategoryItem {
    final ProgramCategoryActivity activity;
    final ProgramCategoryBean left;
    final ProgramCategoryBean right;
    final boolean wide;

    CategoryItem(ProgramCategoryActivity activity, ProgramCategoryBean category) {
        this.activity = activity;
        this.left = category;
        this.right = null;
        this.wide = true;
    }

    CategoryItem(ProgramCategoryActivity activity, ProgramCategoryBean left, ProgramCategoryBean right) {
        this.activity = activity;
        this.left = left;
        this.right = right;
        this.wide = false;
    }
}
