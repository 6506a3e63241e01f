package com.weltavex.core.helper.combinatoric;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The LSBDecreasingCombinationIterator class realizes the functionality to iterate
 * efficiently over all combinations for a given array of max index bounds. Thereby the 
 * last array index is decreased the most rapidly.
 */
public class LSBDecreasingCombinationIterator implements Iterator<ArrayList<Integer>> {
	
	/**
	 * The bounds as index for each of the k sets of the combination.
	 */
	ArrayList<Integer> bounds;
	
	/**
	 * The current combination array. So that each k dimension represents the
	 * index of a k-th set.
	 */
	ArrayList<Integer> current;
	
	/**
	 * Constructor to use.
	 * 
	 * @param bounds The max index for each of the sets to combinate.
	 */
	public LSBDecreasingCombinationIterator(ArrayList<Integer> bounds){
		
		// Copied so later changes to the caller's list do not alter the iteration.
		this.bounds = new ArrayList<Integer>(bounds);
		
		// Get the size of parameter
		int n = this.bounds.size();
		
		this.current = new ArrayList<Integer>(n);
		
		// The start state is the bounds with the last entry one higher, so the first next()
		// returns exactly the bounds. An empty bounds list throws IndexOutOfBoundsException.
		for(int i=0; i<n-1; i++){
			this.current.add(this.bounds.get(i));
		}
		// Increment the last dimension, because its our start value for the iteration!
		this.current.add(n-1, this.bounds.get(n-1)+1);
	}
	
	@Override
	public boolean hasNext() {
				
		// True while any entry is above zero, so the all-zero combination is the last one
		// returned.
		for(int i=this.current.size()-1; i>0; i--){
			if(this.current.get(i) > 0) return true;
		}
		if(this.current.get(0) > 0) return true;
		return false;
	}
	
	/**
	 * Very efficient enumaration algorithm to enumerate over all possible combinations.
	 * 
	 * @return The current combination.
	 */
	@Override
	public ArrayList<Integer> next() {
		int i = this.current.size()-1;
		
		// Decrement last i-th dimension
		int tmp = this.current.get(i);
		tmp--;
		this.current.set(i, tmp);		
		
		// Borrows like a countdown. Bounds [1,2] yield [1,2], [1,1], [1,0], [0,2], [0,1], [0,0].
		while(i>0 && this.current.get(i) < 0){						
			// set last i-th dimension to its highest value
			this.current.set(i, this.bounds.get(i));
			// decrement (i-1)-th dimension
			tmp = this.current.get(i-1);
			tmp--;
			this.current.set(i-1, tmp);
			i--;
		}
		// The same list instance is changed and returned by every call, so callers keeping a
		// combination must copy it.
		return this.current;
	}

	/**
	 * Unsupported operation.
	 * 
	 */
	@Override
	public void remove() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Counts the number of possible distinct pairs.
	 * 
	 * The function computes the number of distinct pairs by multiplying all distinct elements of each alphabet. 
	 * 
	 * @return Number of distinct pairs.
	 */
	public int numberOfCombinations(){

		// Example: bounds [1,2] give (1+1)*(2+1) = 6, matching the six results of next().
		int tmp=1;
		
		Iterator<Integer> it = this.bounds.iterator();
		while(it.hasNext()){
			tmp *= 1+it.next();  // +1 because the bound is the max index, inclusive
		}
		return tmp;
	}
}
