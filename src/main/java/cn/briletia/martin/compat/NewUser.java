/*
 * Holds a login record of three optional strings (session id, username, encrypted password) and
 * converts it to and from Thrift's wire format. A field counts as set exactly when it is non-null,
 * so the unset and setXIsSet(false) methods just null it, and isSet, equals, compareTo and write
 * all rest on null checks. write emits only the non-null fields, with ids 1 to 3, followed by a
 * stop marker. read accepts those fields in any order and skips unknown ids or wrong types. Java
 * serialization goes through the same read and write using the compact protocol, and the _Fields
 * enum maps between ids, names and fields.
 */
package cn.briletia.martin.compat;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * 
 * 登录用户信息：session id、用户名及加密后的密码
 * 
 */
@SuppressWarnings("all")
public class NewUser implements Serializable, Cloneable, TBase {

	/**
	 * Describes the Thrift struct. The id of each field descriptor below must match its
	 * _Fields entry and its case in read(), or written data will not read back.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("NewUser");

	/**
	 * Type code 11 is Thrift's string type, the same value read() checks before it accepts each
	 * field; ids 1, 2 and 3 identify the fields on the wire.
	 */
	private static final TField SESSION_ID_FIELD_DESC = new TField(
			"session_id", (byte) 11, (short) 1);

	private static final TField USERNAME_FIELD_DESC = new TField(
			"username", (byte) 11, (short) 2);

	private static final TField ENCRYPTED_PASSWORD_FIELD_DESC = new TField(
			"encrypted_password", (byte) 11, (short) 3);

	/**
	 * Session Id
	 */
	public String session_id;

	/**
	 * 登录用户名
	 */
	public String username;

	/**
	 * 用户密码，经过客户端加密
	 */
	public String encrypted_password;

	/**
	 * A read-only map from each _Fields constant to its metadata. The static block below fills it
	 * once and also registers it with FieldMetaData for NewUser.class.
	 */
	public static final Map metaDataMap;

	public NewUser() {
	}

	public NewUser(String session_id, String username,
			String encrypted_password) {
		this();
		this.session_id = session_id;
		this.username = username;
		this.encrypted_password = encrypted_password;
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public NewUser(NewUser other) {
		// Only non-null fields are copied. Strings are immutable, so sharing the references is
		// enough for a deep copy; a null other throws NullPointerException.
		if (other.isSetSession_id()) {
			this.session_id = other.session_id;
		}
		if (other.isSetUsername()) {
			this.username = other.username;
		}
		if (other.isSetEncrypted_password()) {
			this.encrypted_password = other.encrypted_password;
		}
	}

	// 读取对象
	@SuppressLint("NewApi")
	private void readObject(ObjectInputStream in) throws IOException {
		// Java serialization hook: the object stream is wrapped as a Thrift transport and the
		// fields are decoded with the compact protocol, so the serialized form is Thrift data
		// rather than default field serialization. The IOException(Throwable) constructor exists
		// only from API level 9, which is why the SDK check guards the rethrow; below that level a
		// TException is not rethrown.
		try {
			TCompactProtocol itprotocol = new TCompactProtocol(
					new TIOStreamTransport(in));
			read(itprotocol);
		} catch (TException te) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				throw new IOException(te);
			}
		}

	}

	// 写入
	@SuppressLint("NewApi")
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Mirror of readObject: write() encodes with the compact protocol onto the object stream,
		// and both sides must use the same protocol for the stream to read back.
		try {
			TCompactProtocol otprotocol = new TCompactProtocol(
					new TIOStreamTransport(out));
			write(otprotocol);
		} catch (TException te) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				throw new IOException(te);
			}
		}
	}

	@Override
	public void clear() {
		this.session_id = null;
		this.username = null;
		this.encrypted_password = null;
	}

	public String getEncrypted_password() {
		return this.encrypted_password;
	}

	public NewUser setEncrypted_password(String encrypted_password) {
		this.encrypted_password = encrypted_password;
		return this;
	}

	public void unsetEncrypted_password() {
		this.encrypted_password = null;
	}

	/** Returns true if field encrypted_password is set (has been asigned a value) and false otherwise */
	public boolean isSetEncrypted_password() {
		return this.encrypted_password != null;
	}

	/**
	 * Passing true does nothing, because a field counts as set only once it holds a non-null
	 * value; false clears it.
	 */
	public void setEncrypted_passwordIsSet(boolean value) {
		if (!value) {
			this.encrypted_password = null;
		}
	}

	public String getSession_id() {
		return this.session_id;
	}

	public NewUser setSession_id(String session_id) {
		this.session_id = session_id;
		return this;
	}

	public void unsetSession_id() {
		this.session_id = null;
	}

	/** Returns true if field session_id is set (has been asigned a value) and false otherwise */
	public boolean isSetSession_id() {
		return this.session_id != null;
	}

	public void setSession_idIsSet(boolean value) {
		if (!value) {
			this.session_id = null;
		}
	}

	public String getUsername() {
		return this.username;
	}

	public NewUser setUsername(String username) {
		this.username = username;
		return this;
	}

	public void unsetUsername() {
		this.username = null;
	}

	/** Returns true if field username is set (has been asigned a value) and false otherwise */
	public boolean isSetUsername() {
		return this.username != null;
	}

	public void setUsernameIsSet(boolean value) {
		if (!value) {
			this.username = null;
		}
	}

	/**
	 * A null value unsets the field rather than storing null. A non-null value must be a String,
	 * or the cast throws ClassCastException. A null field makes the switch throw
	 * NullPointerException.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case SESSION_ID:
			if (value == null) {
				unsetSession_id();
			} else {
				setSession_id((String) value);
			}
			break;

		case USERNAME:
			if (value == null) {
				unsetUsername();
			} else {
				setUsername((String) value);
			}
			break;

		case ENCRYPTED_PASSWORD:
			if (value == null) {
				unsetEncrypted_password();
			} else {
				setEncrypted_password((String) value);
			}
			break;

		}
	}

	/**
	 * Casts to _Fields, so a TFieldIdEnum from another struct throws ClassCastException.
	 */
	public void setFieldValue(TFieldIdEnum field, Object value) {
		setFieldValue((_Fields) field, value);
	}

	public Object getFieldValue(_Fields field) {
		switch (field) {
		case SESSION_ID:
			return getSession_id();

		case USERNAME:
			return getUsername();

		case ENCRYPTED_PASSWORD:
			return getEncrypted_password();

		}
		throw new IllegalStateException();
	}

	public Object getFieldValue(TFieldIdEnum field) {
		return getFieldValue((_Fields) field);
	}

	/** Returns true if field corresponding to fieldID is set (has been asigned a value) and false otherwise */
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case SESSION_ID:
			return isSetSession_id();
		case USERNAME:
			return isSetUsername();
		case ENCRYPTED_PASSWORD:
			return isSetEncrypted_password();
		}
		throw new IllegalStateException();
	}

	public boolean isSet(TFieldIdEnum field) {
		return isSet((_Fields) field);
	}

	/**
	 * Two fields match when both are null, or when both are non-null and equal; one null and one
	 * non-null makes the records unequal. Example: two records with only username set, to the same
	 * value, are equal even though both session ids are null.
	 */
	public boolean equals(NewUser that) {
		if (that == null)
			return false;

		boolean this_present_session_id = true && this.isSetSession_id();
		boolean that_present_session_id = true && that.isSetSession_id();
		if (this_present_session_id || that_present_session_id) {
			if (!(this_present_session_id && that_present_session_id))
				return false;
			if (!this.session_id.equals(that.session_id))
				return false;
		}

		boolean this_present_username = true && this.isSetUsername();
		boolean that_present_username = true && that.isSetUsername();
		if (this_present_username || that_present_username) {
			if (!(this_present_username && that_present_username))
				return false;
			if (!this.username.equals(that.username))
				return false;
		}

		boolean this_present_encrypted_password = true && this.isSetEncrypted_password();
		boolean that_present_encrypted_password = true && that.isSetEncrypted_password();
		if (this_present_encrypted_password || that_present_encrypted_password) {
			if (!(this_present_encrypted_password && that_present_encrypted_password))
				return false;
			if (!this.encrypted_password.equals(that.encrypted_password))
				return false;
		}

		return true;
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof NewUser)
			return this.equals((NewUser) that);
		return false;
	}

	@Override
	public int hashCode() {
		// A constant hash puts every instance in the same bucket, which stays consistent with
		// equals for any field values.
		return 0;
	}

	@Override
	public int compareTo(Object other) {
		return compareTo((NewUser) other);
	}
	
	/**
	 * Orders by class name first, then field by field in id order. For each field an unset value
	 * sorts before a set one (Boolean false before true), and two set values compare as strings.
	 * Example: a record with session_id "a" sorts before one with "b" whatever the usernames; a
	 * record without session_id sorts before any record that has one.
	 */
	public int compareTo(NewUser other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		lastComparison = Boolean.valueOf(isSetSession_id()).compareTo(other.isSetSession_id());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetSession_id()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.session_id, other.session_id);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetUsername()).compareTo(other.isSetUsername());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetUsername()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.username, other.username);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetEncrypted_password()).compareTo(other.isSetEncrypted_password());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetEncrypted_password()) {
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.encrypted_password, other.encrypted_password);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Returns null for an unknown id rather than throwing; findByThriftIdOrThrow is the variant
	 * that throws.
	 */
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	/**
	 * Reads fields until the stop marker (type 0). Each known id is stored only if its wire type
	 * is string (11); wrong types and unknown ids are skipped, so data carrying extra fields still
	 * reads. Fields absent from the input keep their current values, since nothing is cleared
	 * first.
	 */
	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type == 0) {
				break;
			}
			switch (field.id) {
			case 1: // SESSION_ID
				if (field.type == 11) {
					this.session_id = iprot.readString();
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 2: // USERNAME
				if (field.type == 11) {
					this.username = iprot.readString();
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 3: // ENCRYPTED_PASSWORD
				if (field.type == 11) {
					this.encrypted_password = iprot.readString();
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			default:
				TProtocolUtil.skip(iprot, field.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();

		validate();
	}

	/**
	 * Null fields are left out entirely, so a reader sees them as absent. writeFieldStop must come
	 * last, or read() would not find the end of the struct.
	 */
	public void write(TProtocol oprot) throws TException {
		validate();

		oprot.writeStructBegin(STRUCT_DESC);
		if (this.session_id != null) {
			oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
			oprot.writeString(this.session_id);
			oprot.writeFieldEnd();
		}
		if (this.username != null) {
			oprot.writeFieldBegin(USERNAME_FIELD_DESC);
			oprot.writeString(this.username);
			oprot.writeFieldEnd();
		}
		if (this.encrypted_password != null) {
			oprot.writeFieldBegin(ENCRYPTED_PASSWORD_FIELD_DESC);
			oprot.writeString(this.encrypted_password);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * Has no checks, so read and write accept any mix of set and unset fields.
	 */
	public void validate() { 
	}

	@Override
	public String toString() {
		// Example: a record with only username "bo" set prints as NewUser(session_id:null,
		// username:bo, encrypted_password:null).
		StringBuilder sb = new StringBuilder("NewUser(");

		sb.append("session_id:");
		if (this.session_id == null) {
			sb.append("null");
		} else {
			sb.append(this.session_id);
		}
		sb.append(", ");
		sb.append("username:");
		if (this.username == null) {
			sb.append("null");
		} else {
			sb.append(this.username);
		}
		sb.append(", ");
		sb.append("encrypted_password:");
		if (this.encrypted_password == null) {
			sb.append("null");
		} else {
			sb.append(this.encrypted_password);
		}
		sb.append(")");
		return sb.toString();
	}

	static {
		// Byte 3 in each FieldMetaData is Thrift's default requirement type, in line with
		// validate() requiring nothing; byte 11 marks a string value.
		Map tmpMetaDataMap = new EnumMap(
				_Fields.class);
		tmpMetaDataMap.put(_Fields.SESSION_ID,
				new FieldMetaData("session_id",
						(byte) 3, new FieldValueMetaData(
								(byte) 11)));
		tmpMetaDataMap.put(_Fields.USERNAME,
				new FieldMetaData("username",
						(byte) 3, new FieldValueMetaData(
								(byte) 11)));
		tmpMetaDataMap.put(_Fields.ENCRYPTED_PASSWORD,
				new FieldMetaData("encrypted_password",
						(byte) 3, new FieldValueMetaData(
								(byte) 11)));
		metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
		FieldMetaData.addStructMetaDataMap(NewUser.class, metaDataMap);
	}

	@Override
	public NewUser deepCopy() {
		return new NewUser(this);
	}

	/**
	 * 
	 * NewUser 的字段标识
	 * 
	 */
	@SuppressWarnings("all")
	public enum _Fields implements TFieldIdEnum {

		/**
		 * Each constant pairs the wire id used by read() and the field descriptors with the name
		 * used by findByName; findByThriftId must list the same ids.
		 */
		SESSION_ID((short) 1, "session_id"),
		USERNAME((short) 2, "username"),
		ENCRYPTED_PASSWORD((short) 3, "encrypted_password");

		/**
		 * Filled once when the enum is initialized, from each constant's field name; looking up an
		 * unknown name returns null.
		 */
		private static final Map byName = new HashMap();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1: // SESSION_ID
				return SESSION_ID;
			case 2: // USERNAME
				return USERNAME;
			case 3: // ENCRYPTED_PASSWORD
				return ENCRYPTED_PASSWORD;
			default:
				return null;
			}
		}

		/**
		 * Example: id 4 matches no constant, so this throws IllegalArgumentException with the
		 * message "Field 4 doesn't exist!".
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) {
				throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			}
			return fields;
		}

		public static _Fields findByName(String name) {
			return (_Fields) byName.get(name);
		}

		private final short _thriftId;

		private final String _fieldName;

		private _Fields(short thriftId, String fieldName) {
			_thriftId = thriftId;
			_fieldName = fieldName;
		}

		@Override
		public short getThriftFieldId() {
			return _thriftId;
		}

		@Override
		public String getFieldName() {
			return _fieldName;
		}
	}
}
