/*
 * Wraps one pooled JDBC connection, taken from F.connectionFactory() by pool name, and runs raw
 * SQL strings through plain Statements, turning the results into maps, lists, TabRows or generated
 * DDL. select is the central path: it creates a Statement, runs the query and records the
 * ResultSet/Statement pair in execings, so every result set it returns must come back through
 * closeResultSet to release both. Transactions work by switching auto-commit: beginTransaction
 * turns it off, commit or rollback act on the connection, and endTransaction turns it back on.
 * close releases all tracked result sets and returns the connection to the pool, and reopen
 * fetches a new one under the same pool name. Many methods log failures through F.log() and return
 * null, -1 or an empty value instead of throwing.
 */
package com.aj.frame.db.jdbc.util;

import com.aj.frame.api.F;
import com.aj.frame.db.util.TabRows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 操作一个数据库链接的工具
 */
public class DbExecutor {

	/**
	 * If the pool hands back a connection that is already closed, neither field is set, so
	 * isClosed() reports true and reopen() refuses because poolName stays null.
	 */
	public DbExecutor(String poolName) throws SQLException {
		Connection conn = F.connectionFactory().getConnection(poolName);
		if (!conn.isClosed()) {
			this.rawConnection = conn;
			this.poolName = poolName;
		}
	}

	/**
	 * 链接池名称
	 */
	private String poolName;

	/**
	 * 当前操作是用的原始链接对象
	 */
	private Connection rawConnection;
	
	/**
	 * Maps each open ResultSet made by select to its Statement, so closeResultSet and close can
	 * also close the Statement; an entry stays here until one of them runs.
	 */
	private HashMap<ResultSet, Statement> execings = new HashMap<ResultSet, Statement>();

	public Connection getRawConnection() {
		return this.rawConnection;
	}
	
	public String getPoolName() {
		return this.poolName;
	}

	/**
	 * 执行查询SQL,获取第一行数据
	 */
	public HashMap<String, Object> selectFirstRow(String sql) {
		// null means select failed; a query with no rows gives an empty map. Keys are uppercased,
		// so column "name" is stored under "NAME".
		HashMap<String, Object> result = null;
		ResultSet rs = select(sql);
		if(rs != null) {
			try {
				result = new HashMap<String, Object>();
				if(rs.next()) {
					ResultSetMetaData md = rs.getMetaData();
					for(int i = 1;i <= md.getColumnCount();i ++) {
						result.put(md.getColumnName(i).toUpperCase(),rs.getObject(i));
					}
				}
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",从ResultSet中获取数据时产生异常,"+sql,e);
			}finally{
				closeResultSet(rs);
			}
		}
		
		return result;
	}
	
	/**
	 * 根据查询sql查询所有结果数据
	 */
	public TabRows selectAll(String sql) {
		TabRows rows = null;
		ResultSet rs = select(sql);
		if(rs != null) {
			try {
				// Column names are kept exactly as the driver reports them, unlike selectFirstRow,
				// and each row list is index-aligned with colNames.
				rows = new TabRows();
				ResultSetMetaData md = rs.getMetaData();
				List<String> colNames = new ArrayList<String>();
				for(int i = 1;i <= md.getColumnCount();i ++) {
					colNames.add(md.getColumnName(i));
				}
				rows.setColumnNames(colNames);
				List<List<Object>> datas = new ArrayList<List<Object>>();
				while(rs.next()) {
					List<Object> row = new ArrayList<Object>();
					for(int i = 0;i < colNames.size();i ++) {
						row.add(rs.getObject(i+1));
					}
					datas.add(row);
				}
				rows.setDatas(datas);
			} catch (SQLException e) {
				rows = null;
				F.log().dbe(this.poolName+",从ResultSet中获取数据时产生异常,"+sql,e);
			}finally{
				closeResultSet(rs);
			}
		}
		
		return rows;
	}
	
	/**
	 * 执行SQL获取结果集的第一列数据
	 */
	public List<Object> selectFirstCol(String sql) {
		List<Object> result = null;
		ResultSet rs = select(sql);
		if(rs != null) {
			try {
				result = new ArrayList<Object>();
				while(rs.next()) {
					result.add(rs.getObject(1));
				}
				// Returning inside try still runs the finally block, so the result set is closed
				// before the caller gets the list.
				return result;
			} catch (SQLException e) {
				result = null;
				F.log().dbe(this.poolName+",从ResultSet中获取数据时产生异常,"+sql,e);
			}finally{
				closeResultSet(rs);
			}
		}
		return result;
	}
	
	/**
	 * 执行count(*)语句
	 * 如果执行失败,返回-1
	 */
	public long selectCount(String sql) {
		// Stays -1 both when select fails and when the query yields no row.
		long count = -1;
		ResultSet rs = select(sql);
		if(rs != null) {
			try {
				if(rs.next()) {
					count = rs.getLong(1);
				}
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",从ResultSet中获取数据时产生异常,"+sql,e);
			} catch (Exception e) {
				F.log().dbe(this.poolName+",从ResultSet中获取数据时产生异常,"+sql,e);
			}finally{
				closeResultSet(rs);
			}
		}
		return count;
	}
	
	/**
	 * 执行一个Select语句,返回查询结果集对象,如果发生异常,返回null
	 * 返回结果集后,请及时关闭
	 */
	public synchronized ResultSet select(String sql){
		Statement smt = null;
		ResultSet rs = null;
		// A closed executor returns null without creating a Statement.
		if(isClosed()) {
			return null;
		}
		try {
			smt = this.rawConnection.createStatement();
			rs = smt.executeQuery(sql);
			// Registering the pair lets closeResultSet close the Statement later along with the
			// result set.
			this.execings.put(rs, smt);
		} catch (Exception e) {
			F.log().dbe(this.poolName+",执行sql时产生异常,"+sql,e);
			// On failure nothing was registered, so the Statement is closed here and rs is
			// returned as null.
			if(smt != null) {
				try {
					smt.close();
				} catch (SQLException e1) {
					F.log().dbw(this.poolName+",关闭Statement时产生异常,"+sql,e1);
				}
			}
		} 
		
		return rs;
	}
	
	/**
	 * 获取结果集的列名
	 * @param rs ResultSet对象
	 * @param ignores 包含在里面的不返回
	 */
	public synchronized List<String> getColumnNames(ResultSet rs,String[] ignores){
		// Ignored names match case-insensitively: ignores {"id"} drops column "ID". After a
		// metadata error, the names gathered so far are returned.
		List<String> names = new ArrayList<String>();
		if(rs != null) {
			try {
				ResultSetMetaData md = rs.getMetaData();
				String cn = null;
				boolean ignored = false;
				for(int i = 1;i <= md.getColumnCount();i ++) {
					cn = md.getColumnName(i);
					ignored = false;
					if(ignores != null) {
						for(int j = 0;j < ignores.length;j ++) {
							if(ignores[j].toUpperCase().equals(cn.toUpperCase())) {
								ignored = true;
								break;
							}
						}
					}
					if(!ignored) {
						names.add(cn);
					}
				}
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",获取表ResultSet对象的元数据时产生异常",e);
			}
		}
		return names;
	}
	
	/**
	 * 产生源表的建表语句
	 * @param tabName 源表名称
	 * @param ignores 包含在里面的不返回
	 */
	public synchronized String getCreateSql(String tabName,String newTabName,String[] ignores) {
		String createSql = "";
		// The DDL comes from the metadata of a full "select * from" query. If that query fails,
		// the method returns "".
		ResultSet rs = select("select * from "+tabName);
		if(rs != null) {
			try {
				ResultSetMetaData md = rs.getMetaData();
				// The table name is double-quoted and the column names are not. An empty or null
				// newTabName falls back to tabName.
				createSql = "create table \""+(newTabName != null && newTabName.length() >= 1?newTabName:tabName)+"\" (";
				boolean isFirst = true;
				for(int i = 1;i <= md.getColumnCount();i ++) {
					String cn = md.getColumnName(i);
					boolean ignored = false;
					if(ignores != null) {
						for(int j = 0;j < ignores.length;j ++) {
							if(ignores[j].toUpperCase().equals(cn.toUpperCase())) {
								ignored = true;
								break;
							}
						}
					}
					if(!ignored) {
						if(!isFirst) {
							createSql += ",";
						}else{
							isFirst = false;
						}
						String type = md.getColumnTypeName(i);
						int cs = md.getColumnDisplaySize(i);
						// Only types whose name contains CHAR get a length, taken from the display
						// size: VARCHAR with size 20 becomes "VARCHAR(20)", while other types get
						// no size.
						if(type.toUpperCase().indexOf("CHAR") >= 0) {
							type += "("+cs+")";
						}
						createSql += cn+" "+type;
					}
				}
				createSql += ")";
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",获取表["+tabName+"]的元数据时产生异常",e);
			}finally{
				closeResultSet(rs);
			}
		}
		return createSql;
	}

	public synchronized int executeUpdate(String sql) throws SQLException{
		// Stays -1 only when the connection is closed. A SQLException is logged and rethrown, and
		// the Statement is closed in finally either way.
		int result = -1;
		if(!isClosed()) {
			Statement smt = null;
			try{
				smt = this.rawConnection.createStatement();
				result = smt.executeUpdate(sql);
			}catch(SQLException e){
				F.log().dbe(this.poolName+",执行sql时产生异常,"+sql,e);
				throw e;
			}finally{
				if(smt != null) {
					try {
						smt.close();
					} catch (SQLException e) {
						F.log().dbw(this.poolName+",关闭Statement对象时产生异常,"+sql,e);
					}
				}
			}
		}
		return result;
	}

	public synchronized void setAutoCommit(boolean autoCommit) throws SQLException{
		// On a closed connection this does nothing and throws nothing.
		if(!isClosed()) {
			try {
				this.rawConnection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",设置连接对象的事务提交模式时产生异常：autoCommit=" + autoCommit, e);
				throw e;
			}
		}
	}

	public synchronized void commit() throws SQLException {
		if(!isClosed()) {
			try {
				this.rawConnection.commit();
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",连接对象提交事务时产生异常", e);
				throw e;
			}
		}
	}

	/**
	 * Unlike commit, a failure here is only logged, not rethrown.
	 */
	public synchronized void rollback() {
		if(!isClosed()) {
			try {
				this.rawConnection.rollback();
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",连接对象回滚事务时产生异常", e);
			}
		}
	}

	public void beginTransaction() throws SQLException {
		setAutoCommit(false);
	}

	public void commitTransaction() throws SQLException{
		commit();
	}

	public void rollbackTransaction() {
		rollback();
	}

	/**
	 * Resets auto-commit. The failure is only logged, so it is safe to call from a finally block.
	 */
	public synchronized void endTransaction() {
		if(!isClosed()) {
			try {
				this.rawConnection.setAutoCommit(true);
			} catch (SQLException e) {
				F.log().dbe(this.poolName+",试图将连接对象的事务提交模式设置为自动时产生异常", e);
			}
		}
	}

	/**
	 * 复制表
	 * @param fromExecutor 源表对应的连接信息
	 * @param fromSql 源表sql
	 * @param toTable 目标表名称
	 * @param batchRows 事务控制行数
	 * @param delall true为清空目标表数据,false为追加模式
	 * @return 成功复制的行数,发生异常且未提交任何记录时返回-1
	 */
	public int copyTable(DbExecutor fromExecutor,String fromSql, String toTable, int batchRows, boolean delall) {
		int count = -1;
		if(!isClosed()) {
			// A null source means rows are copied within this same connection. The source result
			// set is registered on executor, so it is closed through executor at the end.
			DbExecutor executor = fromExecutor;
			if(executor == null) {
				executor = this;
			}
			ResultSet fromRs = executor.select(fromSql);
			if(fromRs != null) {
				PreparedStatement smt = null;
				String insertSql = "";
				try {
					this.beginTransaction();
					if(delall) {
						// The delete runs inside the transaction, so a failure before the first
						// commit rolls it back together with the inserts.
						this.executeUpdate("delete from "+toTable);
					}
					ResultSetMetaData md = fromRs.getMetaData();
					insertSql = "insert into "+toTable+" (";
					String valuesSql = "values (";
					for(int i = 1;i <= md.getColumnCount();i ++) {
						// Column names come from the source, uppercased and backtick-quoted, with
						// one ? per column. For columns a and b this gives "insert into T
						// (`A`,`B`) values (?,?)".
						insertSql += "`"+md.getColumnName(i).toUpperCase()+"`";
						valuesSql += "?";
						if(i < md.getColumnCount()) {
							insertSql += ",";
							valuesSql += ",";
						}else{
							insertSql += ") ";
							valuesSql += ")";
						}
					}
					insertSql += valuesSql;
					smt = this.rawConnection.prepareStatement(insertSql);
					int execs = 0;
					while(fromRs.next()) {
						for(int i = 1;i <= md.getColumnCount();i ++) {
							smt.setObject(i, fromRs.getObject(i));
						}
						smt.executeUpdate();
						execs ++;
						// A commit happens every batchRows inserts, and count holds only committed
						// rows. With batchRows=2 and 5 source rows, commits at rows 2 and 4 give
						// count 4, and the final commit adds 1 for 5. If batchRows is 0 or less,
						// only the final commit happens.
						if(execs == batchRows) {
							this.commitTransaction();
							if(count < 0) count = 0;
							count += execs;
							execs = 0;
						}
					}
					this.commitTransaction();
					if(count < 0) count = 0;
					count += execs;
				} catch (Exception e) {
					F.log().dbe(this.poolName+",复制表数据时产生异常：[源连接池="+executor.getPoolName()+";源表SQL="+fromSql+";目标连接池="+this.poolName+";目标表="+toTable+"已提交记录数："+count+"]",e);
					this.rollbackTransaction();
					// Rows already committed stay counted. A failure after one batch of 2 returns
					// 2, and a failure before any commit returns -1.
					count = count < 1?-1:count;
				}finally{
					if(smt != null) {
						try {
							smt.close();
						} catch (SQLException e) {
							F.log().dbw(this.poolName+",关闭PreparedStatement对象时产生异常,"+insertSql,e);
						}
					}
					executor.closeResultSet(fromRs);
					// Auto-commit is restored whether or not the copy succeeded.
					this.endTransaction();
				}
			}
		}
		return count;
	}
	
	
	public synchronized void closeResultSet(ResultSet rs) {
		if(rs != null) {
			// The entry is removed before closing. A result set that select did not register has
			// no Statement here, so only the result set itself is closed.
			Statement smt = this.execings.remove(rs);
			try {
				rs.close();
			} catch (SQLException e) {
				F.log().dbw(this.poolName+",关闭ResultSet时产生异常",e);
			}
			if(smt != null) {
				try {
					smt.close();
				} catch (SQLException e) {
					F.log().dbw(this.poolName+",关闭Statement时产生异常",e);
				}
			}
		}
	}
	

	public synchronized boolean isClosed() {
		boolean retval = (this.rawConnection == null);
		if(!retval) {
			try {
				retval = this.rawConnection.isClosed();
			} catch (SQLException e) {
				// Dropping the reference makes later calls report closed without asking the
				// driver, and lets reopen fetch a new connection.
				retval = true;
				this.rawConnection = null;
				F.log().dbw(this.poolName+",判断一个数据库连接对象是否已经关闭时产生异常",e);
			}
		}
		return retval;
	}
	
	public synchronized void close() {
		// Tracked result sets are closed before the connection goes back to the pool. poolName is
		// kept, so reopen can work later.
		closeAllResultSet();
		if(!isClosed()) {
			F.connectionFactory().freeConnection(this.poolName, this.rawConnection);
			this.rawConnection = null;
		}
	}
	
	private void closeAllResultSet() {
		if(this.execings.size() > 0) {
			Set<Map.Entry<ResultSet, Statement>> set = this.execings.entrySet();
			Iterator<Map.Entry<ResultSet, Statement>> it = set.iterator();
			while(it.hasNext()) {
				Map.Entry<ResultSet, Statement> ent = it.next();
				// The entry is removed before closing, so the map ends up empty even when a close
				// fails.
				it.remove();
				ResultSet rs = ent.getKey();
				Statement smt = ent.getValue();
				try {
					rs.close();
				} catch (SQLException e) {
					F.log().dbw(this.poolName+",关闭ResultSet时产生异常",e);
				}
				try {
					smt.close();
				} catch (SQLException e) {
					F.log().dbw(this.poolName+",关闭Statement时产生异常",e);
				}
			}
		}
	}
	
	/**
	 * 如果该执行器已经关闭,则重新打开一个链接
	 * @return boolean
	 */
	public synchronized boolean reopen() {
		if(this.poolName == null || this.poolName.length() < 1) {
			F.log().dbd(this.poolName+",试图重新打开一个未指定连接池名称的数据库连接");
			return false;
		}else{
			if(isClosed()) {
				try {
					Connection conn = F.connectionFactory().getConnection(this.poolName);
					if (conn.isClosed()) {
						return false;
					}
					else{
						this.rawConnection = conn;
						return true;
					}
				} catch (SQLException e) {
					F.log().dbe(this.poolName+",试图重新打开一个数据库连接时产生异常",e);
					return false;
				}
			}
		}
		return true;
	}
	
	public Map<String, Integer> selectColumnsLength(String tabname) {
		Statement smt = null;
		ResultSet rs = null;
		if(isClosed()) {
			return null;
		}
		Map<String, Integer> colsLen = new HashMap<String, Integer>();
		// "where 1=0" matches no rows, so only the metadata is read. Keys are uppercased column
		// names mapped to their display sizes.
		String sql = String.format("select * from %s where 1=0", tabname);
		try {
			smt = this.rawConnection.createStatement();
			rs = smt.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			for(int i = 1;i <= md.getColumnCount();i ++) {
				colsLen.put(md.getColumnName(i).toUpperCase(), md.getColumnDisplaySize(i));
			}
		} catch (Exception e) {
			F.log().dbe(this.poolName+",执行sql时产生异常,"+sql,e);
		}finally{
			// This result set was never registered in execings, so closeResultSet closes only the
			// result set, and the Statement is closed separately below. On error the map may be
			// empty or partly filled.
			closeResultSet(rs);
			if(smt != null) {
				try {
					smt.close();
				} catch (SQLException e1) {
					F.log().dbw(this.poolName+",关闭Statement时产生异常,"+sql,e1);
				}
			}
		} 
		
		return colsLen;
	}
}
