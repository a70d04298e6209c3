package es.ralsafen.core.content;

import java.util.Comparator;

import org.jupnp.support.model.DIDLObject;

/**
 * This class implements DIDLObjects comparator by their title.
 *
 */
public class DidlContainerComparatorByTitle implements Comparator<DIDLObject> {
	
	@Override
	public int compare(DIDLObject obj1, DIDLObject obj2) {
		try {
			// A null title sorts before every title, and two null titles compare equal.
			if (obj1.getTitle() == null || obj2.getTitle() == null) {
				return (obj1.getTitle() == null ? 0 : 1) - (obj2.getTitle() == null ? 0 : 1);
			}
			return obj1.getTitle().compareTo(obj2.getTitle());
		} catch (Exception e) {
			return 0;
		}
    }
}
