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
			// A null title makes the pair compare equal instead of throwing, which can make sort
			// order inconsistent for such objects.
			return obj1.getTitle().compareTo(obj2.getTitle());
		} catch (Exception e) {
			return 0;
		}
    }
}
