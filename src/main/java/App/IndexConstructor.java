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


    // 3.	Добавление слова в словарь.
	public static void добавитьСловоВСловарь (String tmpText, int document_id, Statement Транзакция ) throws Exception{
  		String Запрос = new String();
   		int word_id = 0;  // сначала не существует
	
		// Шаг 1.0 Начало транзакции
		Транзакция.executeUpdate("begin transaction");

		// Шаг 2.0 Добавляем текущее слово в  словарь d_dictionary
		Запрос =  "INSERT INTO d_dictionary ( word ) VALUES ('" + tmpText + "' )";
		Транзакция.executeUpdate(Запрос);

		// Шаг 3.0 Получаем идентификатор последней записи в таблице словарей
		Запрос = "SELECT max(id) FROM d_dictionary"; 
		java.sql.ResultSet РезультатЗапроса = Транзакция.executeQuery(Запрос);
		if(РезультатЗапроса.next()) {
			word_id = РезультатЗапроса.getInt(1);
		
			// Шаг 4.0  Добавляем текущую связную пару (word_id, document_id) в таблицу связок link_math
			Запрос = " INSERT INTO link_math (addr_dictionary, addr_document ) "+
                    " VALUES ( " + word_id + "," + document_id + ") ";
        
			Транзакция.executeUpdate(Запрос);
		}
	
		// Закрываем транзакцию
		Транзакция.executeUpdate(" commit transaction ");
	}




	// 4.	Перестроить индексы.
	public static String перестроитьИндексы(Hashtable arg, SUser user) throws Exception
	{
		String Запрос = new String();
		Statement Транзакция = null;
        Statement ТранзакцияВставки = null;


		// Шаг 1.0 Устанавливаем транзакцию
		try{
			Транзакция = App_2.app.MainDBConnection.createStatement();
            ТранзакцияВставки = App_2.app.MainDBConnection.createStatement();
			//  Шаг 2.0  Удаляем все записи из таблиц связок и словаря, перегоняем все вхождения из таблицы документов в таблицы связок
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
    
 


    // 5. способ перевода строки в верхний регистр
	public static String поднятьРегистр (String StrText)
	{
		String StrResult = new String();
   		 	
   		try{
   			// Шаг 1.0 Переводим каждый символ строки в верхний регистр
       		for(int i=0; i < StrText.length(); i++){
       
        		char CurrChar = StrText.charAt(i);
           
        		switch (CurrChar) {
           			case 'a': StrResult += (char) ('A'); break;
           			case 'b': StrResult += (char)('B'); break;
           			case 'c': StrResult += (char)('C'); break;
           			case 'd': StrResult += (char)('D'); break;
           			case 'e': StrResult += (char) ('E'); break;
           			case 'f': StrResult += (char)('F'); break;
           			case 'g': StrResult += (char)('G'); break;
           			case 'h': StrResult += (char) ('H'); break;
           			case 'i': StrResult += (char)('I'); break;
           			case 'j': StrResult += (char)('J'); break;
           			case 'k': StrResult += (char) ('K'); break;
           			case 'l': StrResult += (char) ('L'); break;
           			case 'm': StrResult += (char) ('M'); break;
           			case 'n': StrResult += (char) ('N'); break;
           			case 'o': StrResult += (char) ('O'); break;
           			case 'p': StrResult += (char) ('P'); break;
           			case 'q': StrResult += (char) ('Q'); break;
           			case 'r': StrResult += (char)('R'); break;
           			case 's': StrResult += (char) ('S'); break;
           			case 't': StrResult += (char)('T'); break;
           			case 'u': StrResult += (char) ('U') ; break;
           			case 'v': StrResult += (char)('V'); break;
           			case 'w': StrResult += (char) ('W'); break;
           			case 'x': StrResult += (char) ('X'); break;
           			case 'y': StrResult += (char) ('Y'); break;
           			case 'z': StrResult += (char)('Z'); break;
           			
           			// русский алфавит
           			case 'а': StrResult += (char) ('А'); break;
           			case 'б': StrResult += (char)('Б'); break;
           			case 'в': StrResult += (char)('В'); break;
           			case 'г': StrResult += (char)('Г'); break;
           			case 'д': StrResult += (char) ('Д'); break;
           			case 'е': StrResult += (char)('Е'); break;
           			case 'ж': StrResult += (char)('Ж'); break;
           			case 'з': StrResult += (char) ('З'); break;
           			case 'и': StrResult += (char)('И'); break;
           			case 'й': StrResult += (char)('Й'); break;
           			case 'к': StrResult += (char) ('К'); break;
           			case 'л': StrResult += (char) ('Л'); break;
           			case 'м': StrResult += (char) ('М'); break;
           			case 'н': StrResult += (char) ('Н'); break;
           			case 'о': StrResult += (char) ('О'); break;
           			case 'п': StrResult += (char) ('П'); break;
           			case 'р': StrResult += (char) ('Р'); break;
           			case 'с': StrResult += (char)('С'); break;
           			case 'т': StrResult += (char) ('Т'); break;
           			case 'у': StrResult += (char)('У'); break;
           			case 'ф': StrResult += (char) ('Ф') ; break;
           			case 'х': StrResult += (char)('Х'); break;
           			case 'ц': StrResult += (char) ('Ц'); break;
           			case 'ч': StrResult += (char) ('Ч'); break;
           			case 'ш': StrResult += (char) ('Ш'); break;
           			case 'щ': StrResult += (char) ('Щ'); break;
           			case 'ъ': StrResult += (char) ('Ъ'); break;
           			case 'ы': StrResult += (char) ('Ы'); break;
           			case 'ь': StrResult += (char) ('Ь'); break;
           			case 'э': StrResult += (char) ('Э'); break;
           			case 'ю': StrResult += (char) ('Ю'); break;
           			case 'я': StrResult += (char) ('Я'); break;
           			case 'ё': StrResult += (char) ('Ё'); break;
           			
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


	 
	// 8. Положить в таблицу link_math  пару (word_id, document_id)  
	public static void положитьВТаблицуСвязку (int word_id, int document_id, Statement ТранзакцияВставки)throws Exception
	{
 		String Запрос = new String();
       		
    	// Шаг 1.0 Устанавливаем транзакцию
    	ТранзакцияВставки.executeUpdate("begin transaction");
 
	    // Шаг 2.0  Добавляем пару (word_id, document_id) в таблицу связок link_math
    	Запрос = " INSERT INTO link_math (addr_dictionary, addr_document ) "+
             	 " VALUES ( " + word_id + "," + document_id + ") ";

    	ТранзакцияВставки.executeUpdate(Запрос);
    
    	// Завершаем транзакцию
    	ТранзакцияВставки.executeUpdate(" commit transaction "); 
	} // e n d  положитьВТаблицуСвязку


	
	// 11. Проверка, является ли символ частью слова
	public static boolean проверкаСимвола(char CurrChar)
	{
		int digit_simbol = CurrChar;
    
    	if (digit_simbol == 39)   // если апостроф, то заменим на ~
        		CurrChar = '~';
   
    	if(CurrChar == ' ' ||  CurrChar == '.' || CurrChar == ',' || 
        		CurrChar == '~' ||  CurrChar == ':' ||  CurrChar == ';' ||
            CurrChar == '!' ||  CurrChar == '?' || CurrChar == '-' ||
            CurrChar == '&' || CurrChar == '"') 
           return false;
    	else 
           return true;
	}  // end  проверкаСимвола


	 
	// 12.  создание индексных таблиц по документам
	public static void создатьИндексыПоДокументам (Statement Транзакция, Statement ТранзакцияВставки) throws Exception
	{
  	 	String Запрос = new String();
		String StrResult = new String();
          
        int word_id = 0;
        
        String document_text;
		int document_id;
        // Шаг 1.0  Удаляем все записи из таблиц связок и словаря
    	if ( ИНДЕКСЫ_УДАЛЕНЫ == НЕТ)  {
       		удалитьВсеЗаписи( ТранзакцияВставки );
       		ИНДЕКСЫ_УДАЛЕНЫ = ДА;
    	}

		// Шаг 2.0  Строим индексные таблицы по всем документам
    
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
				 					 
									// Шаг 4.2  Проверяем среди слов, хранящихся в таблице d_dictionary 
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

 


	// 14 создание индексных таблиц по резолюциям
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
        // Шаг 2.0 Строим индексные таблицы по всем резолюциям
    	
    	// Шаг 1.0  Удаляем все записи из таблиц связок и словаря
    	if ( ИНДЕКСЫ_УДАЛЕНЫ == НЕТ)  {
       		удалитьВсеЗаписи( ТранзакцияВставки );
       		ИНДЕКСЫ_УДАЛЕНЫ = ДА;
    	}
 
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
				 					 
									// Шаг 4.2  Проверяем среди слов, хранящихся в таблице d_dictionary 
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



	// 9. Удаление всех записей из таблиц словаря и связок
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
