/*
 * Maps one stored news entry to the NewsItem table, which the version 4 upgrade creates on older
 * installs and onCreate creates on a fresh install. Rows carry a server id, title, body, read
 * state and date, all required, plus an optional target and image file name.
 */
package evmetix.verifica.Database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "NewsItem")
public class NewsItem {
	// Table column names
	public final static String ID = "id";
	public static final String SERVER_ID = "server_id";
	public final static String TITLE = "title";
	public final static String BODY = "body";
	public final static String UNREAD = "unread";
	public final static String TARGET = "target";
	public final static String IMAGE_NAME = "image_filename";
	public final static String FECHA = "fecha";

	// ID
	@DatabaseField(columnName = "ID", generatedId = true)
	private int id;

	/**
	 * Being an int, it defaults to 0 when a row is built with the no-argument constructor and
	 * never set.
	 */
	@DatabaseField(columnName = SERVER_ID, canBeNull = false)
	private int serverId;

	@DatabaseField(columnName = TITLE, canBeNull = false)
	private String title;

	@DatabaseField(columnName = BODY, canBeNull = false)
	private String body;

	@DatabaseField(columnName = TARGET, canBeNull = true)
	private String target;

	@DatabaseField(columnName = IMAGE_NAME, canBeNull = true)
	private String imageName;

	@DatabaseField(columnName = UNREAD, canBeNull = false)
	private boolean unread;

	/**
	 * Stored through ORMLite's default java.util.Date mapping; a null value fails the non-null
	 * constraint on insert.
	 */
	@DatabaseField(columnName = FECHA, canBeNull = false)
	private Date fecha;

	public NewsItem(){}
	/**
	 * Leaves target and imageName null, which their nullable columns allow; fecha must be non-null
	 * before the row is saved.
	 */
	public NewsItem(int serverId, String title, String body, boolean unread, Date fecha){
		this.serverId = serverId;
		this.title = title;
		this.body = body;
		this.unread = unread;
		this.fecha = fecha;
	}

	public void setServerId(int serverId){
		this.serverId = serverId;
	}

	public int getServerId(){
		return this.serverId;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return this.title;
	}

	public void setBody(String body){
		this.body = body;
	}

	public String getBody(){
		return this.body;
	}

	public void setTarget(String target){
		this.target = target;
	}

	public String getTarget(){
		return this.target;
	}

	public void setImageName(String imageName){
		this.imageName = imageName;
	}

	public String getImageName(){
		return this.imageName;
	}

	public void setUnread(boolean unread){
		this.unread = unread;
	}

	public boolean getUnread(){
		return this.unread;
	}

	public void setFecha(Date fecha){
		this.fecha = fecha;
	}

	public Date getFecha(){
		return this.fecha;
	}
}
