/*
 * Wraps one ArrayList of inspections with indexed add, get, set, remove and clear, following
 * ArrayList rules, so out-of-range positions throw. getInspectionList hands out the live list, so
 * changes through it affect this manager, and addCollection appends another manager's items in
 * their order.
 */
package com.cytario.paloaltoinspectionrequest;

import java.util.ArrayList;

public class InspectionManager {
	
	private ArrayList<Inspection> inspectionList;
	
	public InspectionManager()
	{
		inspectionList = new ArrayList<Inspection>();
	}
	
	public int getSize() {
		
		return inspectionList.size();
	}
	
	public void addInspection(Inspection inspection)
	{
		inspectionList.add(inspection);
	}
	
	public Inspection getInspectionAt(int position)
	{
		return inspectionList.get(position);
	}
	
	public void setInspectionAt(int position, Inspection inspection)
	{
		inspectionList.set(position, inspection);
	}
	
	public void removeInspectionAt(int position)
	{
		inspectionList.remove(position);
	}
	
	public ArrayList<Inspection> getInspectionList() {
		return inspectionList;
	}
	
	public void Clear()
	{
		inspectionList.clear();
	}

	public void addCollection(InspectionManager inspectionManager) {

		inspectionList.addAll(inspectionManager.getInspectionList());
		
	}

}
