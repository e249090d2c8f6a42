package App;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import tool.Console;

public  class IndexConstructor implements Dialog {
    
    int ID_слова;
    int ID_документа;
    // -------------- C т а т и ч е с к и е   п е р е м е н н ы е  ----------------------------------------------
    static public int ИНДЕКСЫ_УДАЛЕНЫ = 0;  // признак того, были ли удалены предыдущие записи из таблиц связок
    static public int ДА = 1;
    static public int НЕТ = 0;


    // Добавление слова в словарь.
	public static void добавитьСловоВСловарь (String tmpText, int document_id, Statement Транзакция ) throws Exception{
  		String Запрос = new String();
   		int word_id = 0;  // сначала не существует
	
		// Начало транзакции
		Транзакция.executeUpdate("begin transaction");

		// Добавляем текущее слово в  словарь d_dictionary
		Запрос =  "INSERT INTO d_dictionary ( word ) VALUES ('" + tmpText + "' )";
		Транзакция.executeUpdate(Запрос);

		// Получаем идентификатор последней записи в таблице словарей
		Запрос = "SELECT max(id) FROM d_dictionary"; 
		java.sql.ResultSet РезультатЗапроса = Транзакция.executeQuery(Запрос);
		if(РезультатЗапроса.next()) {
			word_id = РезультатЗапроса.getInt(1);
		
			// Добавляем текущую связную пару (word_id, document_id) в таблицу связок link_math
			Запрос = " INSERT INTO link_math (addr_dictionary, addr_document ) "+
                    " VALUES ( " + word_id + "," + document_id + ") ";
        
			Транзакция.executeUpdate(Запрос);
		}
	
		// Закрываем транзакцию
		Транзакция.executeUpdate(" commit transaction ");
	}




	// Перестроить индексы.
	public static String перестроитьИндексы(Hashtable arg, SUser user) throws Exception
	{
		String Запрос = new String();
		Statement Транзакция = null;
        Statement ТранзакцияВставки = null;


		// Устанавливаем транзакцию
		try{
			Транзакция = App_2.app.MainDBConnection.createStatement();
            ТранзакцияВставки = App_2.app.MainDBConnection.createStatement();
			//  Удаляем все записи из таблиц связок и словаря, перегоняем все вхождения из таблицы документов в таблицы связок
            создатьИндексыПоДокументам (Транзакция, ТранзакцияВставки);

			// Закрываем соединение
			Транзакция.close();
			ИНДЕКСЫ_УДАЛЕНЫ = НЕТ;
		    return "ResultCode = Ok";
		}
		catch(Exception ex)
		{
			ИНДЕКСЫ_УДАЛЕНЫ = НЕТ;
			throw new Exception("перестроитьИндексы:" + ex );
		}
		finally{
			if(Транзакция != null)
				Транзакция.close();	   
            if(ТранзакцияВставки != null)
                ТранзакцияВставки.close(); 
		}
	} // end  перестроитьИндексы 
    
 


    // способ перевода строки в верхний регистр
	public static String поднятьРегистр (String StrText)
	{
		String StrResult = new String();
   		 	
   		try{
   			// Переводим каждый символ строки в верхний регистр
       		for(int i=0; i < StrText.length(); i++){
       
        		char CurrChar = StrText.charAt(i);
           
        		switch (CurrChar) {
           			case 'a': StrResult += 'A'; break;
           			case 'b': StrResult += 'B'; break;
           			case 'c': StrResult += 'C'; break;
           			case 'd': StrResult += 'D'; break;
           			case 'e': StrResult += 'E'; break;
           			case 'f': StrResult += 'F'; break;
           			case 'g': StrResult += 'G'; break;
           			case 'h': StrResult += 'H'; break;
           			case 'i': StrResult += 'I'; break;
           			case 'j': StrResult += 'J'; break;
           			case 'k': StrResult += 'K'; break;
           			case 'l': StrResult += 'L'; break;
           			case 'm': StrResult += 'M'; break;
           			case 'n': StrResult += 'N'; break;
           			case 'o': StrResult += 'O'; break;
           			case 'p': StrResult += 'P'; break;
           			case 'q': StrResult += 'Q'; break;
           			case 'r': StrResult += 'R'; break;
           			case 's': StrResult += 'S'; break;
           			case 't': StrResult += 'T'; break;
           			case 'u': StrResult += 'U'; break;
           			case 'v': StrResult += 'V'; break;
           			case 'w': StrResult += 'W'; break;
           			case 'x': StrResult += 'X'; break;
           			case 'y': StrResult += 'Y'; break;
           			case 'z': StrResult += 'Z'; break;
           			
           			// русский алфавит
           			case 'а': StrResult += 'А'; break;
           			case 'б': StrResult += 'Б'; break;
           			case 'в': StrResult += 'В'; break;
           			case 'г': StrResult += 'Г'; break;
           			case 'д': StrResult += 'Д'; break;
           			case 'е': StrResult += 'Е'; break;
           			case 'ж': StrResult += 'Ж'; break;
           			case 'з': StrResult += 'З'; break;
           			case 'и': StrResult += 'И'; break;
           			case 'й': StrResult += 'Й'; break;
           			case 'к': StrResult += 'К'; break;
           			case 'л': StrResult += 'Л'; break;
           			case 'м': StrResult += 'М'; break;
           			case 'н': StrResult += 'Н'; break;
           			case 'о': StrResult += 'О'; break;
           			case 'п': StrResult += 'П'; break;
           			case 'р': StrResult += 'Р'; break;
           			case 'с': StrResult += 'С'; break;
           			case 'т': StrResult += 'Т'; break;
           			case 'у': StrResult += 'У'; break;
           			case 'ф': StrResult += 'Ф'; break;
           			case 'х': StrResult += 'Х'; break;
           			case 'ц': StrResult += 'Ц'; break;
           			case 'ч': StrResult += 'Ч'; break;
           			case 'ш': StrResult += 'Ш'; break;
           			case 'щ': StrResult += 'Щ'; break;
           			case 'ъ': StrResult += 'Ъ'; break;
           			case 'ы': StrResult += 'Ы'; break;
           			case 'ь': StrResult += 'Ь'; break;
           			case 'э': StrResult += 'Э'; break;
           			case 'ю': StrResult += 'Ю'; break;
           			case 'я': StrResult += 'Я'; break;
           			case 'ё': StrResult += 'Ё'; break;
           			
           			default:
           				StrResult += CurrChar;  
        		}
       		}
		}
		catch (Exception ex){
			tool.Error.info(ex);
			return " ResultCode = Err ";
		}  
  
		return StrResult;
	}  // e n d  поднятьРегистр


	 
	// Положить в таблицу link_math  пару (word_id, document_id)  
	public static void положитьВТаблицуСвязку (int word_id, int document_id, Statement ТранзакцияВставки)throws Exception
	{
 		String Запрос = new String();
       		
    	// Устанавливаем транзакцию
    	ТранзакцияВставки.executeUpdate("begin transaction");
 
	    // Добавляем пару (word_id, document_id) в таблицу связок link_math
    	Запрос = " INSERT INTO link_math (addr_dictionary, addr_document ) "+
             	 " VALUES ( " + word_id + "," + document_id + ") ";

    	ТранзакцияВставки.executeUpdate(Запрос);
    
    	// Завершаем транзакцию
    	ТранзакцияВставки.executeUpdate(" commit transaction "); 
	} // e n d  положитьВТаблицуСвязку


	
	// Проверка, является ли символ частью слова
	public static boolean проверкаСимвола(char CurrChar)
	{
    	if (CurrChar == '\'')   // если апостроф, то заменим на ~
        		CurrChar = '~';
   
    	if(CurrChar == ' ' ||  CurrChar == '.' || CurrChar == ',' || 
        		CurrChar == '~' ||  CurrChar == ':' ||  CurrChar == ';' ||
            CurrChar == '!' ||  CurrChar == '?' || CurrChar == '-' ||
            CurrChar == '&' || CurrChar == '"') 
           return false;
    	else 
           return true;
	}  // end  проверкаСимвола


	 
	// создание индексных таблиц по документам
	public static void создатьИндексыПоДокументам (Statement Транзакция, Statement ТранзакцияВставки) throws Exception
	{
  	 	String Запрос = new String();
		String StrResult = new String();
          
        int word_id = 0;
        
        String document_text;
		int document_id;
        // Удаляем все записи из таблиц связок и словаря
    	if ( ИНДЕКСЫ_УДАЛЕНЫ == НЕТ)  {
       		удалитьВсеЗаписи( ТранзакцияВставки );
       		ИНДЕКСЫ_УДАЛЕНЫ = ДА;
    	}

		// Строим индексные таблицы по всем документам
    
    	Запрос = "SELECT document.text, document.id FROM document ORDER BY document.id ASC";
    	java.sql.ResultSet РезультатЗапроса = Транзакция.executeQuery(Запрос);
    	while( РезультатЗапроса.next() ) {         
	    		document_id = РезультатЗапроса.getInt("id");
	    		document_text = РезультатЗапроса.getString("text");
	    		document_text += " ";
	    		StrResult = "";
	       		for(int i=0; i < document_text.length(); i++){

	      	 		char CurrChar = document_text.charAt(i);  // текущий символ		       	
		           		if (проверкаСимвола(CurrChar))
		             		StrResult = StrResult + CurrChar;
			       	else {
			       			if (!StrResult.equals("")) {
			       					// Конец слова. Переводим слово в верхний регистр
									StrResult = поднятьРегистр (StrResult);
				 					 
									// Проверяем среди слов, хранящихся в таблице d_dictionary 
									// наличие текущего
									Запрос = "SELECT id FROM d_dictionary WHERE word = " + 
												    "'" + StrResult + "'";
				     
									java.sql.ResultSet Результат = ТранзакцияВставки.executeQuery(Запрос);
				
									if(Результат.next()) // если текущее слово есть в таблице словарей
			   						{
			       							word_id = Результат.getInt("id");		       	    
		       	    						// положить в таблицу link_math (word_id, document_id)
										положитьВТаблицуСвязку (word_id, document_id, ТранзакцияВставки);      	   
 									}
                    			    else // если такого слова еще нет в словаре
                    			    {
                    				   		добавитьСловоВСловарь(StrResult, document_id, ТранзакцияВставки);
                    				}
                     
                    				StrResult = "";
                				} //  конец if	(StrResult != "")
          			}    // конец else
         		}    // конец for    		 
             
	    		Console.print("\r\nпостроены индексы по документу" + " с id = "  + document_id );     
    	}   // end while( РезультатЗапроса.next() )  
	}  

 


	// создание индексных таблиц по резолюциям
	public static void создатьИндексыПоРезолюциям (Statement Транзакция, Statement ТранзакцияВставки) throws Exception
	{
  	 	String Запрос = new String();
		String StrResult = new String();          
        int word_id = 0;  // сначала не существует
        
        String rezolution_text;
		int document_id;
        
        // отдельный Statement для поиска слов в словаре
        Statement localStatement = App_2.app.MainDBConnection.createStatement();
        try {
    	
    	// Удаляем все записи из таблиц связок и словаря
    	if ( ИНДЕКСЫ_УДАЛЕНЫ == НЕТ)  {
       		удалитьВсеЗаписи( ТранзакцияВставки );
       		ИНДЕКСЫ_УДАЛЕНЫ = ДА;
    	}
 
    	// Строим индексные таблицы по всем резолюциям
    	Запрос = "SELECT rezolution.text, rezolution.addr_document FROM rezolution ORDER BY rezolution.addr_document ASC";
    	java.sql.ResultSet РезультатЗапроса = Транзакция.executeQuery(Запрос);
    	while( РезультатЗапроса.next() ) {         
	    		document_id = РезультатЗапроса.getInt(2);
	    		rezolution_text = РезультатЗапроса.getString(1);
	    		rezolution_text += " ";
	    		StrResult = "";
	       		for(int i=0; i < rezolution_text.length(); i++){

	      	 		char CurrChar = rezolution_text.charAt(i);  // текущий символ		       	
		           		if (проверкаСимвола(CurrChar))
		             		StrResult = StrResult + CurrChar;
			       	else {
			       			if (!StrResult.equals("")) {
			       					// Конец слова. Переводим слово в верхний регистр
									StrResult = поднятьРегистр (StrResult);
				 					 
									// Проверяем среди слов, хранящихся в таблице d_dictionary 
									// наличие текущего
									Запрос = "SELECT id FROM d_dictionary WHERE word = " + 
												    "'" + StrResult + "'";
				     
									java.sql.ResultSet Результат = localStatement.executeQuery(Запрос);
				
									if(Результат.next()) // если текущее слово есть в таблице словарей
			   						{
			       							word_id = Результат.getInt("id");
		       	    						// положить в таблицу link_math (word_id, document_id)
										положитьВТаблицуСвязку (word_id, document_id, ТранзакцияВставки);      	   
 									}
                    			    else // если такого слова еще нет в словаре
                    			    {
                    				   		добавитьСловоВСловарь(StrResult, document_id, ТранзакцияВставки);
                    				}                     
                    				StrResult = "";
                				} //  конец if	(StrResult != "")
          			}    // конец else
         		}    // конец for    		 
	    		Console.print("\r\nпостроены индексы по резолюции к документу..." + document_id );     
    	}   // end while( РезультатЗапроса.next() ))
        } finally {
    	localStatement.close();	 
        }
	}  // создатьИндексыПоРезолюциям



	// Удаление всех записей из таблиц словаря и связок
	public static void удалитьВсеЗаписи(Statement Транзакция) throws Exception 
	{
		String Запрос = new String();    
   
       	// Удаляем все записи из таблиц связок
       	Транзакция.executeUpdate("begin transaction");
       	Запрос = "DELETE FROM link_math";
       	Транзакция.executeUpdate(Запрос);	
       	Запрос = "DELETE FROM link_math_rez";
       	Транзакция.executeUpdate(Запрос);
       	// Удаляем все записи из таблицы словаря
       	Запрос = "DELETE FROM d_dictionary";
       	Транзакция.executeUpdate(Запрос);   

       	Транзакция.executeUpdate("commit transaction");
	}  // e n d  удалитьВсеЗаписи
 }
