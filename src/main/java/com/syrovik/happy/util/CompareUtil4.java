/*
 * Sorts ShareListEntify items by goodNumber parsed as an int, largest first, so "40" sorts before
 * "7"; a null on either side returns 1.
 */
package com.syrovik.happy.util;

import com.syrovik.happy.model.ShareListEntify;

import java.util.Comparator;

public class CompareUtil4 implements Comparator<ShareListEntify>{

	@Override
	public int compare(ShareListEntify lhs,ShareListEntify rhs) {
		if(lhs == null || rhs == null){
			return 1;
		}else{
			if(Integer.parseInt(lhs.goodNumber)>Integer.parseInt(rhs.goodNumber)){
				return -1;
			}else if(Integer.parseInt(lhs.goodNumber)==Integer.parseInt(rhs.goodNumber)){
				return 0;
			}else{
				return 1;
			}
		}
	}

}
