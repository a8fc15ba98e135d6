/*
 * Sorts SellerListEntifyNolocation items by reimburseRate, highest first: every "%" is removed and
 * the rest is trimmed and parsed as an int, so "15%" sorts before "8%". A rate that isn't numeric
 * throws NumberFormatException.
 */
package com.syrovik.happy.util;

import com.syrovik.happy.model.SellerListEntifyNolocation;

import java.util.Comparator;

public class CompareUtil implements Comparator<SellerListEntifyNolocation>{


	@Override
	public int compare(SellerListEntifyNolocation lhs,SellerListEntifyNolocation rhs) {
		// A null on either side returns 1.
		if(lhs==null||rhs==null){
			return 1;
		}else{
			if(Integer.parseInt(lhs.reimburseRate.replace("%", "").trim())>Integer.parseInt(rhs.reimburseRate.replace("%", "").trim())){
				return -1;
			}else if(Integer.parseInt(lhs.reimburseRate.replace("%", "").trim())==Integer.parseInt(rhs.reimburseRate.replace("%", "").trim())){
				return 0;
			}else{
				return 1;
			}
		}
	}

}
