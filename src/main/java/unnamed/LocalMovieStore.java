/*
 * Stores a list of movies under one key in the same "client_preferences" file the cinema store
 * uses, as each movie's toString() joined by "------". Every public method reads the string again
 * and rebuilds Movie objects with Movie.parseMovie. Adding and removing write the full list back,
 * so no state is cached between calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Movie;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class LocalMovieStore {
	
	private SharedPreferences prefs;
	private final String movieKey = "local_movies_key";
	private final String separator = "------";
	private Context context = null;
	private static LocalMovieStore instance;
	
	private LocalMovieStore(Context context){
		this.context = context;
		prefs = this.context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * The Context passed on the first call is the one kept; later arguments are ignored.
	 */
	public static synchronized LocalMovieStore getInstance(Context context){
		if(instance==null){
			instance = new LocalMovieStore(context);
		}
		return instance;
	}
	
	/**
	 * Gives null, not an empty Vector, when the key is missing or blank or reading throws; pieces
	 * that parse to null are left out.
	 */
	private Vector<Movie> loadMovies(){
		Vector<Movie> movies = null;
		try {
			String movieIds = prefs.getString(movieKey, null);
			
			String[] idArr = splitMovieIds(movieIds);
			if(idArr!=null && idArr.length>0){
				movies = new Vector<Movie>();
				for(int i=0; i<idArr.length; i++){
					Movie movie = Movie.parseMovie(idArr[i]);
					if(movie!=null){
						movies.add(movie);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return movies;
	}
	
	/**
	 * A null or empty list is written as an empty string, which the next load reads as no movies.
	 */
	private void saveMovies(Vector<Movie> movies) throws Exception{		 
		StringBuffer movieIds = new StringBuffer();
		if(movies!=null && !movies.isEmpty()){
			for(Movie movie : movies){
				movieIds.append(movie.toString());
				// Adds the separator after each movie except the one that is identical to the last
				// element.
				if(movie != movies.lastElement()){
					movieIds.append(separator);
				}
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(movieKey, movieIds.toString());		
		editor.commit();
	}
	
	private String[] splitMovieIds(String movieIds){
		if(movieIds!=null && StringUtils.isNotBlank(movieIds)){
			// The regex split leaves no trailing empty pieces, and "------" has no special regex
			// characters.
			return movieIds.split(separator);
		}
		return null;
	}
	
	public boolean clearMovies() {
		boolean isSuccess = false;
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(movieKey);
			editor.commit();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * Returns null instead of an empty list when no movie is stored.
	 */
	public List<Movie> getMovies(){
		List<Movie> movies = null;

		Vector<Movie> loadMovies = loadMovies();
		if(loadMovies!=null && !loadMovies.isEmpty()){
			movies = new ArrayList<Movie>();
			ListIterator<Movie> iterator = loadMovies.listIterator();
			while(iterator.hasNext()){
				movies.add(iterator.next());
			}
		}
		return movies;
	}
	
	/**
	 * movieId must not be null, because equals is called on it.
	 */
	public boolean containsMovie(String movieId){
		Vector<Movie> loadMovies = loadMovies();
		boolean isContain = false;
		if(loadMovies!=null && !loadMovies.isEmpty()){
			ListIterator<Movie> listIterator = loadMovies.listIterator();			
			while(listIterator.hasNext()){
				Movie next = listIterator.next();
				if(next!=null && movieId.equals(next.movieid)){
					isContain = true;					
					break;
				}
			}
		}
		return isContain;
	}
	
	/**
	 * No check for an existing movieid, so duplicates are appended and saved.
	 */
	public boolean addMovie(Movie movie){
		boolean isSuccess = false;		
		Vector<Movie> loadMovies = loadMovies();
		
		if(loadMovies==null){
			loadMovies = new Vector<Movie>();
		}
		loadMovies.add(movie);
		try {
			saveMovies(loadMovies);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * Only the first matching movie is removed, and the loop breaks right after changing the
	 * Vector. When nothing is stored, this returns true without writing.
	 */
	public boolean removeMovie(String movieId){
		boolean isSuccess = false;
		Vector<Movie> loadMovies = loadMovies();
		
		if(loadMovies!=null && !loadMovies.isEmpty()){
			ListIterator<Movie> listIterator = loadMovies.listIterator();			
			while(listIterator.hasNext()){
				Movie next = listIterator.next();
				if(next!=null && movieId.equals(next.movieid)){
					loadMovies.remove(next);
					break;
				}
			}
			try {
				saveMovies(loadMovies);
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public int getMovieCount(){
		Vector<Movie> loadMovies = loadMovies();
		int count = 0;
		if(loadMovies!=null && !loadMovies.isEmpty()){
			count = loadMovies.size();
		}
		return count;
	}
	
}
