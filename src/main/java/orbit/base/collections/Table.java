package orbit.base.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import orbit.base.exception.SysException;
import orbit.base.util.ID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.MultiValueMap;

/** 数组表，以rowId为键保存记录，并为每一列维护索引字典 */
public class Table {
	/**
	 * Each row lives in data under its rowId; index[i] maps a column-i value to the rowIds holding
	 * it, so each rowId sits under exactly one key per column.
	 */
	private int colNum=0;
	private HashMap data=new HashMap();
	private MultiValueMap[] index=null;

	/**
	 * 根据表结果集rs生成数组表
	 * @param rs
	 * @param keyColumnName 作为rowId的列名，为NULL时自动生成rowId
	 */
	public Table(RowSet rs,String keyColumnName) {
		// Row is read 1-based (row.get(i+1)) but stored 0-based in objs.
		this(rs.getColumnCount());
		int iColumnCount=rs.getColumnCount();
		while (rs.moveNext()) {
			Row row=rs.getRow();
			Object[] objs=new Object[iColumnCount];
			for (int i=0;i<iColumnCount;i++){
				objs[i]=row.get(i+1);
			}
			// With no key column every row gets a generated id; with one, rows sharing a key value
			// replace each other.
			if (keyColumnName==null) insert(objs);
			else insert(row.getString(keyColumnName),objs);
		}
	}

	/**
	 * 根据表结果集rs生成数组表
	 * @param rs
	 */
	public Table(RowSet rs) {
		this(rs,null);
	}
	
	/**
	 * 构造函数，表始化一个维护列数为columnNum的表结构，维护每列的索引字典
	 * @param columnNum
	 */
	public Table(int columnNum) {
		colNum=columnNum;
		index=new MultiValueMap[columnNum];
		for(int i=0;i<columnNum;i++) index[i]=new MultiValueMap();
	}	
		
	/**
	 * 向数组表中插入一条记录，并维护该记录相关的索引
	 * @param rowId String 该记录的特有标识
	 * @param row Object[] 该记录
	 * @return String 该记录的特有标识
	 */
	public synchronized String insert(String rowId,Object[] row){
		// Checked before anything changes, so a wrong-length row leaves the table untouched.
		if (row.length!=colNum) throw new SysException("error.struct.invalidData");
		//替换同一rowId的记录时先删除原有的索引项
		if (data.containsKey(rowId)) deletebyRowId(rowId);
		data.put(rowId,row);			
		for (int i=0;i<colNum;i++) index[i].put(row[i],rowId);
		return rowId;
	}

	/**
	 * 向数组表中插入一条记录，并维护该记录相关的索引
	 * @param row Object[] 该记录
	 * @return String 该记录的特有标识
	 */
	public String insert(Object[] row){
		return insert(ID.next(32),row);
	}
	
	/**
	 * 根据关键词查询所有匹配的rowId(记录的特有标识)，表达式为与关系
	 * @param row Object[] 
	 * @return Collection
	 */
	public synchronized Collection selectRowId(Object[] row){
		// Starts from every rowId; each non-null cell narrows it by intersection and null cells
		// match anything. Example: {null,"a"} gives the ids whose column 1 is "a". An all-null
		// pattern returns data's live key set.
		Collection rowId=data.keySet();
		for(int i=0;i<colNum;i++){
			if (row[i]==null) continue;
			Collection cRowId=index[i].getCollection(row[i]);
			// A value never indexed in this column means no row can match.
			if (cRowId==null) return new ArrayList();
			rowId=CollectionUtils.retainAll(rowId,cRowId);
		}
		return rowId;  
	}

	/**
	 * 根据关键词查询所有匹配的记录集，表达式为与关系
	 * @param row Object[] 
	 * @return List
	 */
	public synchronized List select(Object[] row){
		Collection rowId=selectRowId(row);
		List listResult=new ArrayList();
		Iterator i=rowId.iterator();
		while(i.hasNext()) listResult.add(data.get(i.next())); 
		return listResult;  
	}

	/**
	 * 选择当前表中的所有记录集
	 * @return Collection
	 */
	public synchronized Collection selectAll(){
		// This is the map's live view, so later inserts and deletes show through it.
		return data.values();
	}

	/**
	 * 选择唯一的一个标识
	 * @param rowId
	 * @return
	 */
	public synchronized Object[] selectbyRowId(String rowId){
		return (Object[])data.get(rowId);
	}
	
	/**
	 * 返回所匹配的第一个值
	 * @param row Object[]
	 * @return Object[]
	 */
	public synchronized Object[] selectFirstOne(Object[] row){
		List listResult=select(row);
		Object[] aobjResult=null;
		if (listResult.size()>0) aobjResult=(Object[])listResult.get(0);
		return aobjResult;  
	}

	/**
	 * 修改当前记录集，并维护该记录以后索引项
	 * @param rowId String
	 * @param newRow Object[]
	 * @return Object[] 返回旧的记录集，在不存在时返回NULL
	 */
	public synchronized Object[] update(String rowId,Object[] newRow){
		//新记录不符合表结构时不删除原有的项
		if (newRow.length!=colNum) throw new SysException("error.struct.invalidData");
		//先删除原有的项
		Object[] aobjResult=deletebyRowId(rowId);
		//反回NULL表示修改失败
		if (aobjResult==null) return null;
		//插入修改后的项
		insert(rowId,newRow);
		return aobjResult;
	}
	
	/**
	 * 修改当前记录集，并维护该记录以后索引项
	 * @param oldRow Object[]
	 * @param newRow Object[]
	 * @return 返回修改前的记录集，在不存在时返回NULL，如果匹配多个记录，抛出异常
	 */
	public synchronized Object[] update(Object[] oldRow,Object[] newRow){
		Collection cRowId=selectRowId(oldRow);
		if (cRowId.size()==0) return null; 
		if (cRowId.size()>1) throw new SysException("error.struct.rowNotExclusive");
		// Exactly one rowId matched here.
		String strRowId=(String)cRowId.toArray()[0];
		return update(strRowId,newRow);
	}

	/**
	 * 根据RowID删除当前表中的记录，并维护该记录以后索引项
	 * @param rowId String
	 * @return Object[] 返回删除的记录集，在不存在时返回NULL 
	 */
	public synchronized Object[] deletebyRowId(String rowId){
		for(int i=0;i<colNum;i++){
			Iterator j=index[i].keySet().iterator();
			while(j.hasNext()){
				Object objKey=j.next();
				// Scans every distinct value of the column; the break relies on a rowId being
				// under one key per column.
				if (index[i].getCollection(objKey).contains(rowId)){
					index[i].remove(objKey,rowId);
					break;
				}
			}
		}
		// Null when rowId was not present.
		return (Object[])data.remove(rowId);
	}
	
	/**
	 * 删除表中所有匹配的记录，并维护该记录以后索引项
	 * @param row Object[]
	 * @return List 返回删除的记录集列表，在不存在且没有删除任何记录时返回空列表 
	 */
	public synchronized List delete(Object[] row){
		//复制rowId集合，避免在遍历时删除data中的键
		Collection rowId=new ArrayList(selectRowId(row));
		List listResult=new ArrayList();
		Iterator i=rowId.iterator();
		while(i.hasNext()) listResult.add(deletebyRowId((String)i.next()));
		return listResult;
	}
	
	/**
	 * 表截断，清空所有的索引
	 */
	public synchronized void truncate(){
		for(int i=0;i<colNum;i++) index[i].clear();
		data.clear();
	}
	
	/**
	 * 表大小
	 * @return int
	 */
	public int size(){
		return data.size();
	}	

}
