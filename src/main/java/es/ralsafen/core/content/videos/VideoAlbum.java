package es.ralsafen.core.content.videos;

import org.jupnp.support.model.container.Album;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * Album of videos; UPnP AV has no class of its own for it, so it is a plain album.
 */
public class VideoAlbum extends Album {

	public VideoAlbum() {
	}

	public VideoAlbum(String id, Container parent, String title, String creator, Integer childCount) {
		super(id, parent, title, creator, childCount);
	}

	/**
	 * Returns the album's items that are movies, in their order. Other items are skipped, and an
	 * album without movies gives an empty array.
	 */
	public Movie[] getMovies() {
		List<Movie> list = new ArrayList<Movie>();
		for (Item item : getItems()) {
			if (item instanceof Movie)
				list.add((Movie) item);
		}
		return list.toArray(new Movie[list.size()]);
	}
}
