/*
 * Builds command objects from semicolon-separated definition lines. The two entry methods split a
 * line into eight fields (code, name, description, response, timeout, min, max, implementation
 * type) and put them in a CmdListItem. getCmdObj then creates the class named by item.cmdClassName
 * in com.selletra.pro.command by reflection. It tries a seven-argument constructor first, then a
 * one-argument constructor, then a no-argument one.
 */
package com.selletra.pro.command.cmdhandler;

import com.selletra.pro.command.Base;
import com.selletra.pro.util.CmdListItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CmdHelper {
	
	public static CmdListItem getCmdListItemFromEntry(String tmpLine, int tag) {
		CmdListItem item = null;
		if (tmpLine.length() > 0) {
			// The limit of 8 leaves any further semicolons inside the last field. A line with
			// fewer than eight fields throws ArrayIndexOutOfBoundsException. An empty line returns
			// null, and empty min, max or type fields become "0".
			final String[] sstr = tmpLine.split(";", 8);
			item = new CmdListItem(
					sstr[0], // Code
					sstr[1], // Name
					sstr[2], // Desc
					sstr[3], // Resp
					sstr[4], // Time out
					sstr[5].length() > 0 ? sstr[5] : "0", // Min Value
					sstr[6].length() > 0 ? sstr[6] : "0", // Max Value
					sstr[7].length() > 0 ? sstr[7] : "0", // Implementation Type
					tag);
		}
		return item;
	}

	public static CmdListItem getCmdListItemFromEntryForFreezFrame(
			String tmpLine, int tag, int freezFrame) {
		CmdListItem item = null;
		if (tmpLine.length() > 0) {
			final String[] sstr = tmpLine.split(";", 8);
			// The first two characters are replaced by OBD-II mode "02" and the frame number is
			// appended as at least two digits. Code "010C" with frame 3 gives "020C03"; with frame
			// 12 it gives "020C12".
			item = new CmdListItem(("02" + sstr[0].substring(2)) + (freezFrame < 10 ? "0" + freezFrame : freezFrame), // Code
					sstr[1], // Name
					sstr[2], // Desc
					sstr[3], // Resp
					sstr[4], // Time out
					sstr[5].length() > 0 ? sstr[5] : "0", // Min Value
					sstr[6].length() > 0 ? sstr[6] : "0", // Max Value
					sstr[7].length() > 0 ? sstr[7] : "0", // Implementation Type
					tag // tag
					);
		}
		return item;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Base> T getCmdObj(CmdListItem item) {
		Class<T> mClass = null;

		String className = "com.selletra.pro.command." + item.cmdClassName;

		try {
			mClass = (Class<T>) Class.forName(className);
			Constructor<T>[] constructors = (Constructor<T>[]) mClass.getConstructors();
			for (Constructor<T> constructor : constructors) {
				// A comma in the code passes a String[] of the split codes instead of one String.
				// Max is passed before min in both calls.
				if (constructor.getParameterTypes().length == 7) {

					return !item.cmdCode.contains(",") ? constructor.newInstance(item.cmdCode,
							item.cmdDesc, item.cmdResType, item.cmdImpType, item.cmdTimeOut, item.getMaxValue(),
							item.getMinValue()) : constructor.newInstance(item.cmdCode.split(","),
							item.cmdDesc, item.cmdResType, item.cmdImpType, item.cmdTimeOut, item.getMaxValue(),
							item.getMinValue());
				}
			}

			for (Constructor<T> constructor : constructors) {
				if (constructor.getParameterTypes().length == 1) {
					// The setters run after construction, so the item's values override whatever
					// the constructor set.
					T base = constructor.newInstance(item.cmdCode);
					base.setCmd(item.cmdCode);
					base.setResType(item.cmdResType);
					base.setImpType(item.cmdImpType);
					base.setDesc(item.cmdDesc);
					base.setMaxValue(item.getMaxValue());
					base.setMinValue(item.getMinValue());
					return base;
				}
			}

			for (Constructor<T> constructor : constructors) {
				if (constructor.getParameterTypes().length == 0) {
					T base = constructor.newInstance();
					base.setCmd(item.cmdCode);
					base.setResType(item.cmdResType);
					base.setImpType(item.cmdImpType);
					base.setDesc(item.cmdDesc);
					base.setMaxValue(item.getMaxValue());
					base.setMinValue(item.getMinValue());
					return base;
				}
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

}
