/*
 * Serializable pair of a seller picture string and its title.
 */
package com.syrovik.happy.model;

import java.io.Serializable;

public class SellerDetailGallery implements Serializable {

    public String sellerPictrue;
    public String picTitle;
}
