/*
 * Sorts SellerListEntifyCollection items by reimburseRate, highest first, after every "%" is
 * removed and the rest is trimmed and parsed as an int, so "15%" sorts before "8%". A null on
 * either side returns 1.
 */
package com.syrovik.happy.util;

import com.syrovik.happy.model.SellerListEntifyCollection;

import java.util.Comparator;

public class CompareUtil3  implements Comparator<SellerListEntifyCollection>{

	@Override
	public int compare(SellerListEntifyCollection lhs,SellerListEntifyCollection rhs) {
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
