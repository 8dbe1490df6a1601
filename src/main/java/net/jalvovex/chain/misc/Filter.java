/*
 * Stores post filters in the database's Filter table, each row a type code and its text, and
 * decides whether a post is shown. The add methods insert rows, getFilters reads back the rows of
 * one type, showPost checks a post's fields against stored rows through isInTable, and NotMatch
 * tests whether text contains any filter in a given list.
 */
package net.jalvovex.chain.misc;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.main;

public class Filter {
		
	public final static String PREF_FILENAME = "Filters";
	/**
	 * Type codes stored in the type column; getTypeName turns them into labels and returns an
	 * empty string for any other value.
	 */
	public static final int FILTER_NAME     = 1;
	public static final int FILTER_SUBJECT  = 2;
	public static final int FILTER_COMMENT  = 3;
	public static final int FILTER_FILENAME = 4;
	
	public static String getTypeName(int type){
		String result="";
		switch(type){
			case FILTER_NAME:
				result ="Name";
				break;
			case FILTER_SUBJECT:
				result ="Subject";
				break;			
			case FILTER_COMMENT:
				result ="Comment";
				break;		
			case FILTER_FILENAME:
				result ="Filename";
				break;			
		}
		return result;
	}
	
	public static void addNameFilter(String filter){
		ContentValues record = new ContentValues();
		record.put("type", FILTER_NAME);
		record.put("filter", filter.trim());
		main.getDB().insert("Filter", null, record);
	}

	public static void addSubjectFilter(String filter){
		ContentValues record = new ContentValues();
		record.put("type", FILTER_SUBJECT);
		record.put("filter", filter.trim());
		main.getDB().insert("Filter", null, record);
	}

	/**
	 * Unlike the other add methods, this one stores the comment text untrimmed.
	 */
	public static void addCommentFilter(String filter){
		ContentValues record = new ContentValues();
		record.put("type", FILTER_COMMENT);
		record.put("filter", filter);
		main.getDB().insert("Filter", null, record);
	}

	public static void addFilenameFilter(String filter){
		ContentValues record = new ContentValues();
		record.put("type", FILTER_FILENAME);
		record.put("filter", filter.trim());
		main.getDB().insert("Filter", null, record);
	}
		
	/**
	 * Returns false as soon as one field exactly equals a stored filter of its type; an empty
	 * subject skips that check, and a null comment or filename skips theirs. Any exception, such
	 * as one from a null subject, is printed and the post is shown.
	 */
	public static boolean showPost(String name, String subj, String com, String filename){

		try { 				
			if(isInTable(FILTER_NAME, name)){
				return false;
			}
	
			if(subj.length() > 0 && isInTable(FILTER_SUBJECT, subj)){
				return false;
			}
			
			if(com != null && isInTable(FILTER_COMMENT, com)){
				return false;
			}
			
			if(filename != null && isInTable(FILTER_FILENAME, filename)){
				return false;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return true;
		
	}
	
	/**
	 * Returns every stored filter of one type in cursor order, or an empty list if there are none
	 * or the query fails.
	 */
	public static List<String> getFilters(int type){
		List<String> result = new ArrayList<String>(); 
		try { 	
			Cursor cr = main.getDB().rawQuery("SELECT filter FROM Filter WHERE type='"+type+"';", null);
			if (cr != null){
				if (cr.moveToFirst()) {
					do {
						result.add(cr.getString(0));
					}
					while (cr.moveToNext());
				}			
				cr.close();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Null text, an empty filter list or text that is blank after trimming all count as not
	 * matching; otherwise a substring hit, as "foo bar" inside "foo\n  bar" after collapsing,
	 * returns false.
	 */
	public static boolean NotMatch(List<String> filters, String text){
		if(text==null || filters.size()==0){
			return true;
		}
		
		// collapse whitespace runs before matching
		text = text.replaceAll("\\s+", " ").trim();
		if(text.length()==0){
			return true;
		}
				
		for(String filter:filters){
			Log.i("f|t||f=t", filter.hashCode()+"|"+text.hashCode()+"|"+(filter.hashCode() == text.hashCode())
				+"|>>filter>>|"+filter+"|>>text>>|"+text);

			if(text.contains(filter))
				return false;
		}
		return true;
	}
	
	// an update touching at least one row means the filter is already stored; it writes back the
	// stored (decoded) text, so the row stays as it was
	static boolean isInTable(int type, String filter){
		ContentValues record = new ContentValues();
		record.put("type", type);
		record.put("filter", Html.fromHtml(filter).toString());
		String whereClause = "type=? AND filter=?";
		// The stored filter is compared against the HTML-decoded text, so "&amp;" in a post
		// matches a filter saved as "&".
		String[] whereArgs = new String[] { String.valueOf(type), Html.fromHtml(filter).toString() };
		int rowsAffected = main.getDB().update("Filter", record, whereClause, whereArgs);
		return rowsAffected > 0;
	}
}
