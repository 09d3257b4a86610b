/*
 * Stores a table of strings as a list of row lists, with column and row name lists kept beside it,
 * and offers index- or name-based access to rows, columns and cells through setters that return
 * this for chaining. Name-based methods look up a position with indexOf on colNames or rowNames
 * and then call the index-based method, so names must stay in the same order as rows and columns.
 * The width is read from the first row, so methods that use it need at least one row. Derived
 * columns (ratios, log transforms) come back as new string lists and are not added to the frame;
 * toString and toFile render it as tab-separated text.
 */
package gartero.dataframe;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class DataFrame {
	/**
	 * Row-major storage: each inner list is one row holding its cell values in column order; all
	 * rows are expected to have the same length, since the width is always read from row 0.
	 */
	private ArrayList<ArrayList<String>> df = new ArrayList<>();
	/**
	 * The name lists are public and nothing checks them against df. Name-based methods other than
	 * removeRow and removeCol do not check that a name exists: indexOf returns -1 for an absent
	 * name, and the list access with -1 then throws IndexOutOfBoundsException.
	 */
	public ArrayList<String> colNames = new ArrayList<>();
	public ArrayList<String> rowNames = new ArrayList<>();
	
	/**
	 * Stores the given list itself, not a copy, as the other setters here do too.
	 */
	public DataFrame setRowNames(ArrayList<String> rowNames) {
		this.rowNames = rowNames;
		return this;
	}

	/**
	 * Returns the live storage, so changes to it change the frame.
	 */
	public ArrayList<ArrayList<String>> getDf() {
		return df;
	}
	public DataFrame setDf(ArrayList<ArrayList<String>> df) {
		this.df = df;
		return this;
	}
	public ArrayList<String> getColNames() {
		return colNames;
	}
	public DataFrame setColNames(ArrayList<String> colNames) {
		this.colNames = colNames;
		return this;
	}

	public ArrayList<String> getRowNames() {
		return rowNames;
	}
	
	/**
	 * Returns the stored row list itself, so edits to it change the frame; getColAt builds a new
	 * list instead.
	 */
	public ArrayList<String> getRowAt(int rowNum){
		return df.get(rowNum);
	}
	
	/**
	 * Replaces the contents of the existing row list in place rather than swapping the list, so a
	 * list obtained earlier from getRowAt(rowNum) sees the new values. Length is checked against
	 * row 0, e.g. a frame 3 columns wide accepts only 3-element rows.
	 */
	public DataFrame setRowAt(int rowNum,ArrayList<String> rowArr) throws Exception {
		if (colNums()!=rowArr.size())
		{ throw new Exception("New Row Lenth is not equal to Old Row Length --QX"); }
		df.get(rowNum).clear();df.get(rowNum).addAll(rowArr);

		return this;
	}

	
	public int rowNums() {return df.size();}
	/**
	 * Width comes from row 0, so on a frame with no rows this throws IndexOutOfBoundsException.
	 */
	public int colNums() {return df.get(0).size();}
	
	/**
	 * Collects position colNum from each row in order; on a frame with no rows it returns an empty
	 * list rather than throwing.
	 */
	public ArrayList<String> getColAt(int colNum){
		ArrayList<String> colValues = new ArrayList<>();
		for (ArrayList<String> curRow:df) colValues.add(curRow.get(colNum));
		return colValues;
	}
	
	/**
	 * Overwrites cell colNum in each row in turn; the size check requires exactly one value per
	 * row, e.g. 4 rows need 4 values.
	 */
	public DataFrame setColAt(int colNum,ArrayList<String> inColValues) throws Exception {
		if(rowNums()!=inColValues.size()){throw new Exception("New Col Lenth is not equal to Old Col Length --QX");}
		for (int index=0; index<(inColValues.size());index++){df.get(index).set(colNum,inColValues.get(index));}
		return this;
		
	}
	
	public DataFrame setValueAt(int rowNum,int colNum,String inValue) {
		df.get(rowNum).set(colNum, inValue);
		return this;
	}
	
	public String getValueAt(int rowNum,int colNum) {
		return (df.get(rowNum).get(colNum));
	}
	
	public ArrayList<String> getRowAt(String rowName) {
		return getRowAt(rowNames.indexOf(rowName));
	}
	

	public ArrayList<String> getColAt(String colName) {
		return getColAt(colNames.indexOf(colName));
	}

	
	public String getValueAt(String rowName,String colName) {
		return (df.get(rowNames.indexOf(rowName)).get(colNames.indexOf(colName)));
	}
	
	public DataFrame setRowAt(String rowName,ArrayList<String> rowArr) throws Exception {
		setRowAt(rowNames.indexOf(rowName), rowArr);
		return this;
	}
	

	public DataFrame setColAt(String colName, ArrayList<String> inColValues) throws Exception {
		setColAt(colNames.indexOf(colName),inColValues);
		return this;
	}

	
	public DataFrame setValueAt(String rowName, String colName, String inValue) {
		setValueAt(rowNames.indexOf(rowName), colNames.indexOf(colName), inValue);
		return this;
	}
	
	/**
	 * Value marks a column whose cells all look numeric, Factor any other column.
	 */
	public enum VarType {Factor,Value}
	/**
	 * Checks only which characters appear, not number syntax: "-2", "1.5e3" and "3.0" pass, while
	 * "NA" or "" fail. One failing cell makes the whole column Factor, and a column with no cells
	 * stays Value.
	 */
	public VarType getColTypeAt(int ColNum) {
		ArrayList<String> values = getColAt(ColNum);
		boolean isNum = true; 
		for (String value:values)
		{
			if (!value.matches("^[-0-9eE.]+$"))
				{ isNum =false; break; }
		}
		if (isNum) return VarType.Value;
		else return VarType.Factor;
	}
	
	public VarType getColTypeAt(String ColName) {
		return getColTypeAt(colNames.indexOf(ColName));
	}
	
    /**
     * Needs at least one existing row, since the length check reads row 0. The row list itself is
     * stored, and a null or empty name adds the row without a name, so rowNames can then be
     * shorter than the row count. A length mismatch only prints to stderr and leaves the frame
     * unchanged.
     */
    public DataFrame addRow(ArrayList<String> inRow,String newRowName){
        if (getRowAt(0).size()==inRow.size()){
            df.add(inRow);
            if (newRowName!=null && !newRowName.isEmpty()) {rowNames.add(newRowName);}
        }else {
            System.err.println("New Row Length is not equal the dataframe....");
        }
		return this;
    }


    /**
     * An index past the last row only prints a message. The name at that position is removed only
     * when rowNames is long enough, which lets frames without row names drop rows.
     */
    public DataFrame removeRow(int rowIndex){
        if (this.rowNums()>rowIndex){
            df.remove(rowIndex);
            if (rowNames.size()>rowIndex) rowNames.remove(rowIndex);
        }else{
            System.err.println("Do not contain row " +rowIndex);
        }
		return this;
    }

    /**
     * Removes the first row with this name together with its name.
     */
    public DataFrame removeRow(String rowName){
        if (this.rowNames.contains(rowName)){
            int rowIndex = rowNames.indexOf(rowName);
            df.remove(rowIndex);
            rowNames.remove(rowIndex);
        }else {
            System.err.println("Do not contain row " +rowName);
        }
		return this;
    }

    /**
     * Three cases. A column matching the current height gets one value appended to each row. On a
     * frame with no rows, the frame is built from the values, one single-cell row per value:
     * [a,b,c] gives 3 rows of 1 column. Any other length only prints to stderr.
     */
    public DataFrame addCol(ArrayList<String> inCol,String newColName){
        if (getColAt(0).size()==inCol.size()){
            int rowCount = this.rowNums();
            for (int index=0; index<rowCount;index++){
                ArrayList<String> curRow = df.get(index);
                curRow.add(inCol.get(index));
            }
            if (newColName!=null && !newColName.isEmpty()) {
                colNames.add(newColName);
            }else {
                // colNums() is read after the cells were appended, so a frame that had 2 columns
                // names the new one "Column 3".
                colNames.add("Column "+colNums());
            }
        }else if(df.isEmpty()){
                int colSize = inCol.size();
                for (int index=0;index<colSize;index++){
                    ArrayList<String> newCol = new ArrayList<String>();
                    newCol.add(inCol.get(index));
                    df.add(newCol);
                }
                // Replaces colNames rather than extending it, since the frame had no columns; the
                // name is stored even when null.
                ArrayList<String> newColNames = new ArrayList<>();
                newColNames.add(newColName);
                this.setColNames(newColNames);
            }
        else {
                System.err.println("New Col Legth is not equal the dataframe....");
            }
		return this;
    }


    /**
     * Removes the cell at colIndex from every row, then the column name at the same position.
     */
    public DataFrame removeCol(int colIndex){
        if (this.colNums()>colIndex){
            int rowCount = this.rowNums();
            for (int index=0; index<rowCount;index++){
                ArrayList<String> curRow = df.get(index);
                curRow.remove(colIndex);
            }
            colNames.remove(colIndex);
        }else{
            System.err.println("Do not contain col " +colIndex);
        }
		return this;
    }


    public DataFrame removeCol(String colName){
        if (this.getColNames().contains(colName)){
            this.removeCol(getColNames().indexOf(colName));
        }else{
            System.err.println("Do not contain col " +colName);
        }
		return this;
    }


	
    public ArrayList<String> getColDivide(String colName1,String colName2){
    	return getColDivide(colNames.indexOf(colName1),colNames.indexOf(colName2));
    }

    /**
     * Parses both cells of each row as doubles and divides, e.g. "6" and "4" give "1.5". A zero
     * divisor gives Infinity or NaN rather than an exception, while a non-numeric cell throws
     * NumberFormatException. The frame itself is left unchanged.
     */
    public ArrayList<String> getColDivide(int colNum1,int colNum2){
        ArrayList<String> dividedNum =new ArrayList<>();
        ArrayList<String> col1 = this.getColAt(colNum1);
        ArrayList<String> col2 = this.getColAt(colNum2);
        for (int index=0; index<this.rowNums();index++){
            dividedNum.add(Double.toString((Double.valueOf(col1.get(index)) / Double.valueOf(col2.get(index)))));
        }
        return dividedNum;
    }

    /**
     * Same as the two-column form but with one fixed divisor, e.g. "9" divided by 2.0 gives "4.5".
     */
    public ArrayList<String> getColDivide(int colNum1,double dividedValue){
        ArrayList<String> dividedNum =new ArrayList<>();
        ArrayList<String> col1 = this.getColAt(colNum1);
        for (int index=0; index<this.rowNums();index++){
            dividedNum.add(Double.toString((Double.valueOf(col1.get(index)) / dividedValue)));
        }
        return dividedNum;
    }

    public ArrayList<String> getColDivide(String colName1,double dividedValue){
    	return getColDivide(colNames.indexOf(colName1),dividedValue);
    }

    public ArrayList<String> getColLog1(String colName, int logValue){
    	return getColLog1(colNames.indexOf(colName),logValue);
    }

    /**
     * Computes log(x + 1) in base logValue through the change-of-base rule: x = 7 with logValue 2
     * gives log(8)/log(2) = "3.0". Negative inputs print a warning and yield log(1)/log(base),
     * which is 0.0.
     */
    public ArrayList<String> getColLog1(int colNum1, int logValue) {
        ArrayList<String> log1Num =new ArrayList<>();
        ArrayList<String> col1 = this.getColAt(colNum1);
		for (int index = 0; index < this.rowNums(); index++) {
			if (Double.parseDouble(col1.get(index)) < 0) {
				System.err.println("[Warning]: Input Negative Value to conduct log-transformed, force to be zero");
				log1Num.add(Double.toString((Math.log(1)/ Math.log(logValue))));
			}else {
			log1Num.add(Double.toString((Math.log(Double.valueOf(col1.get(index)) + 1) / Math.log(logValue))));
			}
		}
        return log1Num;
    }
    
    /**
     * Copies each row into a new list, so changing cells or rows in the clone leaves this frame
     * alone; the String values are shared, which is fine because Strings cannot be changed.
     */
    public DataFrame getAHardClone() {
    	int rowNums = rowNums();
        ArrayList<ArrayList<String>> cloneDf = new ArrayList<>();
    	for (int index=0; index<rowNums; index++) {
    		ArrayList<String> eachRow = getRowAt(index);
    		ArrayList<String> cloneRow = new ArrayList<>();
    		for (String value:eachRow) cloneRow.add(value);
    		cloneDf.add(cloneRow);
    	}
    	// The name lists are copied too, so renaming in either frame leaves the other alone.
    	return new DataFrame().setDf(cloneDf).setColNames(new ArrayList<>(colNames)).setRowNames(new ArrayList<>(rowNames));
    }
    
	/**
	 * Writes a tab after every value and a newline after each row. The header line appears only
	 * when row names exist, and it then starts with a tab so the names line up over the value
	 * columns. Each row then begins with its name, so rowNames needs an entry for every row.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (this.getRowNames().size()>0){
			if (this.getColNames().size()>0) sb.append("\t");
			for (String colName:this.getColNames()){
				sb.append(colName).append("\t");
			}
			sb.append("\n");
		}

		for (int index=0; index<df.size();index++){
			if (this.getRowNames().size()>0)sb.append(rowNames.get(index)).append("\t");
			for (String curValue:getRowAt(index)){
				sb.append(curValue).append("\t");
			}
			sb.append("\n");
		}
		return sb.toString();
	}	
	/**
	 * Writes a header built from colNames (tabs between names, the trailing one removed), then the
	 * text from toString; the file is created or overwritten. colNames must not be empty, or
	 * deleteCharAt(-1) throws.
	 */
	public void toFile(File outFile) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));
		StringBuilder sb = new StringBuilder();
		for (String s:colNames) {
			sb.append(s).append("\t");
		}
		String colName = sb.deleteCharAt(sb.length()-1).toString();
		// With row names, toString writes the header line itself.
		if (this.getRowNames().isEmpty()) bw.write(colName+"\n");
		bw.write(this.toString());
		bw.flush();
		bw.close();
	}
	

	
	/**
	 * Prints the constant name Factor.
	 */
	public static void main(String[] args) {
		System.out.println(DataFrame.VarType.Factor);
	}
}
