/*
 * Sorts SellerListNearEntify items by sellerLocation parsed as an int, smallest first, so "300"
 * sorts before "1200"; a null on either side returns -1.
 */
package com.syrovik.happy.util;

import com.syrovik.happy.model.SellerListNearEntify;

import java.util.Comparator;

public class CompareUtil2  implements Comparator<SellerListNearEntify>{

	@Override
	public int compare(SellerListNearEntify lhs,SellerListNearEntify rhs) {
		if(lhs == null || rhs == null){
			return -1;
		}else{
			if(Integer.parseInt(lhs.sellerLocation)>Integer.parseInt(rhs.sellerLocation)){
				return 1;
			}else if(Integer.parseInt(lhs.sellerLocation)==Integer.parseInt(rhs.sellerLocation)){
				return 0;
			}else{
				return -1;
			}
		}
	}

}
