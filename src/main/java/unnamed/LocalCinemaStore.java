/*
 * Keeps a list of cinemas in the "client_preferences" shared preferences as one string under one
 * key, with each cinema's toString() joined by "------". Nothing is held in memory between calls.
 * Every public method reloads the string and rebuilds Cinema objects with Cinema.parseCiname, and
 * add and remove then write the whole list back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Cinema;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class LocalCinemaStore {
	
	private SharedPreferences prefs;
	private final String cinemaKey = "local_cinemas_key";
	private final String separator = "------";
	private Context context = null;
	private static LocalCinemaStore instance;
	
	private LocalCinemaStore(Context context){
		this.context = context;
		prefs = this.context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call's Context is kept; once the instance exists, later contexts are ignored.
	 */
	public static synchronized LocalCinemaStore getInstance(Context context){
		if(instance==null){
			instance = new LocalCinemaStore(context);
		}
		return instance;
	}
	
	/**
	 * Returns null, not an empty list, when nothing is stored, the value is blank, or reading
	 * throws; entries that parse to null are skipped.
	 */
	private Vector<Cinema> loadCinemas(){
		Vector<Cinema> cinemas = null;
		try {
			String cinemaIds = prefs.getString(cinemaKey, null);
			
			String[] idArr = splitCinemaIds(cinemaIds);
			if(idArr!=null && idArr.length>0){
				cinemas = new Vector<Cinema>();
				for(int i=0; i<idArr.length; i++){
					Cinema cinema = Cinema.parseCiname(idArr[i]);
					if(cinema!=null){
						cinemas.add(cinema);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cinemas;
	}
	
	/**
	 * A null or empty list is stored as an empty string, which later loads treat as blank and so
	 * as no cinemas.
	 */
	private void saveCinemas(Vector<Cinema> cinemas) throws Exception{		 
		StringBuffer cinemaIds = new StringBuffer();
		if(cinemas!=null && !cinemas.isEmpty()){
			for(Cinema cinema : cinemas){
				cinemaIds.append(cinema.toString());
				// The separator goes only between entries; the end is found by comparing each
				// entry with the last element by identity.
				if(cinema != cinemas.lastElement()){
					cinemaIds.append(separator);
				}
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(cinemaKey, cinemaIds.toString());		
		editor.commit();
	}
	
	private String[] splitCinemaIds(String cinemaIds){
		if(cinemaIds!=null && StringUtils.isNotBlank(cinemaIds)){
			// split treats the separator as a regex, but dashes have no special meaning there;
			// trailing empty pieces are dropped.
			return cinemaIds.split(separator);
		}
		return null;
	}
	
	public boolean clearCinemas() {
		boolean isSuccess = false;
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(cinemaKey);
			editor.commit();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public List<Cinema> getCinemas(){
		List<Cinema> cinemas = null;

		Vector<Cinema> loadCinemas = loadCinemas();
		if(loadCinemas!=null && !loadCinemas.isEmpty()){
			cinemas = new ArrayList<Cinema>();
			ListIterator<Cinema> iterator = loadCinemas.listIterator();
			while(iterator.hasNext()){
				cinemas.add(iterator.next());
			}
		}
		return cinemas;
	}
	
	/**
	 * cinemaId must be non-null, since equals is called on it.
	 */
	public boolean containsCinema(String cinemaId){
		Vector<Cinema> loadCinemas = loadCinemas();
		boolean isContain = false;
		if(loadCinemas!=null && !loadCinemas.isEmpty()){
			ListIterator<Cinema> listIterator = loadCinemas.listIterator();			
			while(listIterator.hasNext()){
				Cinema next = listIterator.next();
				if(next!=null && cinemaId.equals(next.cinemaId)){
					isContain = true;					
					break;
				}
			}
		}
		return isContain;
	}
	
	/**
	 * Appends to the end without looking for an entry with the same id, so the same cinema can be
	 * stored twice.
	 */
	public boolean addCinema(Cinema cinema){
		boolean isSuccess = false;		
		Vector<Cinema> loadCinemas = loadCinemas();
		
		if(loadCinemas==null){
			loadCinemas = new Vector<Cinema>();
		}
		loadCinemas.add(cinema);
		try {
			saveCinemas(loadCinemas);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * Removes at most the first entry whose id matches, then stops before the changed Vector is
	 * iterated again. An empty store counts as success and nothing is written.
	 */
	public boolean removeCinema(String cinemaId){
		boolean isSuccess = false;
		Vector<Cinema> loadCinemas = loadCinemas();
		
		if(loadCinemas!=null && !loadCinemas.isEmpty()){
			ListIterator<Cinema> listIterator = loadCinemas.listIterator();			
			while(listIterator.hasNext()){
				Cinema next = listIterator.next();
				if(next!=null && cinemaId.equals(next.cinemaId)){
					loadCinemas.remove(next);
					break;
				}
			}
			try {
				saveCinemas(loadCinemas);
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {			
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public int getCinemaCount(){
		Vector<Cinema> loadCinemas = loadCinemas();
		int count = 0;
		if(loadCinemas!=null && !loadCinemas.isEmpty()){
			count = loadCinemas.size();
		}
		return count;
	}
	
}
