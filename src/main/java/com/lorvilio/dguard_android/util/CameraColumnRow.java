package com.lorvilio.dguard_android.util;

/**
 * Classe responsavel por informar o numero de colunas/linhas que
 * devem ser utilizadas para exibir as cameras de acordo com a orientacao em 
 * que o aparelho se encontra  
 */
public class CameraColumnRow {
	
	public static int PORT 	= 1;
	public static int LAND	= 2;
	
	private int col;
	private int row;
	
	public CameraColumnRow(int col, int row) {
		super();
		this.col = col;
		this.row = row;
	}
	
	public int getCol() {
		return col;
	}
	
	public int getRow() {
		return row;
	}
	
	/**
	 * Only 2, 4, 6 and 8 cameras have a layout; any other count returns null. For example, 6
	 * cameras in LAND gives 3 columns by 2 rows.
	 */
	public static CameraColumnRow getColumnRow(int numberCameras, int orientation) {
		
		CameraColumnRow colRow = null;
		
		if (numberCameras == 2) {
			colRow = new CameraColumnRow(1, 2);
			
			// Landscape swaps columns and rows; 4 cameras stay 2 by 2 in both orientations.
			if (orientation == LAND) {
				colRow = new CameraColumnRow(2, 1);
			}
		} else if (numberCameras == 4) {
			colRow = new CameraColumnRow(2, 2);
		} else if (numberCameras == 6) {
			colRow = new CameraColumnRow(2, 3);
			
			if (orientation == LAND) {
				colRow = new CameraColumnRow(3, 2);
			}
		} else if (numberCameras == 8) {
			colRow = new CameraColumnRow(2, 4);
			
			if (orientation == LAND) {
				colRow = new CameraColumnRow(4, 2);
			}
		}
		
		return colRow;
	}
}
