package com.gallerex.android.framework;

public class QueryEnumHelper {

	/**
	 * Return the QueryEnum that is associated with
	 * the identifier in the provided QueryEnum[] 
	 * 
	 * @param id
	 * @param queryes
	 * @return
	 */
	public static QueryEnum getQueryForId(int id, QueryEnum[] queryes) {
			
		// The first match wins, so a duplicate id hides later entries.
		for(int i = 0; i < queryes.length; i++) {
			
			if(id == queryes[i].getId() ){
				return queryes[i];
			}
		}
		
		// Callers get null when no id matches.
		return null;
	}
	
}
