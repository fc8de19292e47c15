/*
 * Holds one question category from a server reply: a name, id and image URL as text, plus total,
 * played and remaining counts. The three-argument constructor starts all three counts at zero,
 * while the six-argument one stores whatever counts it is given.
 */
package com.zenrovia.android.cricinfo;

public class Category {
	
	private String	name, id, imageUrl;
	private int	total, played, remaining;
	
	public Category(String name, String id, String				imageUrl) {
		this.setName(name);
		this.setId(id);
		this.setImageUrl(imageUrl);
		setTotal(0);
		setPlayed(0);
		setRemaining(0);
	}
	
	/**
	 * FetchCategoryXMLHandler calls this constructor, passing the counts it parsed from the reply.
	 */
	public Category(String name, String id, String				imageUrl, int total,int played,int remaining) {
		this.setName(name);
		this.setId(id);
		this.setImageUrl(imageUrl);
		setTotal(total);
		setPlayed(played);
		setRemaining(remaining);		
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotal() {
		return total;
	}
	public void setPlayed(int played) {
		this.played = played;
	}
	public int getPlayed() {
		return played;
	}
	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}
	public int getRemaining() {
		return remaining;
	}
}
