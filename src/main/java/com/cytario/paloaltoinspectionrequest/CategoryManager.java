/*
 * Wraps a mutable list of Category objects with indexed access, add, replace, remove, clear and
 * bulk append. getCategoryList hands out the list itself rather than a copy, so adapters built on
 * it see every change made through these methods.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

public class CategoryManager {

	//VARIABLES------------------------
	private ArrayList<Category> categoryList;

	//CONSTRUCTOR----------------------
	public CategoryManager(){
		this.categoryList = new ArrayList<Category>();
	}
	//---------------------------------
	public int getSize(){
		return this.categoryList.size();
	}
	//---------------------------------
	public void addCategory(Category _category){
		this.categoryList.add(_category);
	}
	//---------------------------------
	public Category getCategoryAt(int i){
		// An index outside 0 to getSize()-1 throws IndexOutOfBoundsException.
		return this.categoryList.get(i);
	}
	//---------------------------------
	public void setCategoryAt(int pos, Category _category){
		this.categoryList.set(pos, _category);
	}
	//---------------------------------
	public void removeCategoryAt(int i){
		this.categoryList.remove(i);
	}
	//----------------------------------
	public ArrayList<Category> getCategoryList(){
		return this.categoryList;
	}
	//----------------------------------
	public void Clear(){
		this.categoryList.clear();
	}
	//----------------------------------
	public void addCollection(CategoryManager obj){
		// Appends every category from the other manager in order. Duplicates are kept, and the
		// other manager's list is left unchanged.
		this.categoryList.addAll(obj.getCategoryList());		
	}

}
