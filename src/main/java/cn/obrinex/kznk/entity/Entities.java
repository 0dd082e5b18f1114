/*
 * Thin wrapper around an ArrayList of Entity objects that supports adding, removing, indexing, and
 * a bracketed, comma-separated toString.
 */
package cn.obrinex.kznk.entity;

import java.util.ArrayList;

public class Entities {

	ArrayList<Entity> list = new ArrayList<Entity>();
	
	public ArrayList<Entity> getList() {		
		// Returns the backing list itself, so changes made through it show up in this object.
		return list;
	}
	
	public void clear() {
		list.clear();		
	}

	public void addEntity(Entity entity) {
		list.add(entity);		
	}
	
	public void addAll(Entities entities) {
		// Appends the other collection's entities in their original order; the entities are
		// shared, not copied.
		list.addAll(entities.getList());		
	}
	
	/**
	 * Gets the entity at a given position.
	 * 
	 * @param position The entity index.
	 * 
	 * @return The entity.
	 */
	public Entity get(int position){
		return list.get(position);			
	}

	public int size() {
		return list.size();		
	}
	
	public boolean removeEntity(Entity entity) {
		return list.remove(entity);		
	}
	
	public void removeEntity(int position) {
		// Removes by index and shifts later entities down; the Entity overload instead removes the
		// first equal element and reports whether one was found.
		list.remove(position);
	}
	
	@Override
	public String toString() {
		// For two entities whose toString gives a and b, this builds "[a,b]"; an empty list gives
		// "[]" because nothing is trimmed.
		String content = "[";

		for (int i = 0; i < list.size(); i++) {
			content = content + (list.get(i)).toString();
			content = content + ",";
		}

		// drop the trailing separator
		content = content.substring(0, list.isEmpty() ? content.length() : content.length() - 1);
		content += "]";

		return content;
	}
}
