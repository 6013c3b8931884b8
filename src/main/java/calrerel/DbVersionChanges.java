/*
 * Creates and extends the doc_ricorrenti tables by running numbered change steps against a version
 * number that DbVersion keeps under Main.name. esegui walks steps 1 to 7 in order. For each step
 * whose number is above the stored version, it takes the change reservation with prenotaChanges,
 * applies the schema or data change, records the step with setVersion and releases the reservation
 * with rimuoviPrenotazioneChanges. Steps 1 to 5 are inline and guard each change with an existence
 * check. Steps 6 and 7 go through sql, which rechecks the version after reserving and commits the
 * step as one transaction.
 */
package calrerel;

import it.tnx.Db;
import it.tnx.commons.DbVersion;
import it.tnx.commons.DebugFastUtils;
import it.tnx.commons.cu;
import it.tnx.commons.dbu;

import java.sql.Connection;
import java.sql.SQLException;

public class DbVersionChanges {

	/**
	 * Built on the connection from Db.getConn() in the constructor, while every call made by
	 * esegui passes its own connection from Db.getConnection().
	 */
	DbVersion dbv = null;
	/**
	 * Thrown by sql and sqlIgnoreExc when the reservation cannot be taken; its text embeds a dump
	 * of dbv.running made at construction, so it shows the holder as seen then, not at the moment
	 * of failure.
	 */
	Exception excLock = null;
	/**
	 * Set by sql to the step number it is handling before any check, so after a failure in step 6
	 * or 7 it tells which one was running; the inline steps 1 to 5 never change it.
	 */
	public int lastId; 
	
	/**
	 * Building the exception text needs dbv, so dbv must be created first; a failure getting the
	 * connection or reading the version data propagates as the declared Exception.
	 */
	public DbVersionChanges(String modulo) throws Exception {
		dbv = new DbVersion(Db.getConn(), Main.name);
		excLock = new Exception("Impossibile apportare le modifiche (plugin Doc Ricorrenti)\n" + 
				DebugFastUtils.dumpAsString(dbv.running)
				);
	}

	/**
	 * Returns true only when every step has been skipped or applied; any failure is rethrown after
	 * rollback and release of the reservation, so false is never returned.
	 */
	public boolean esegui() throws Exception {
		Connection conn = null;
		try {
			conn = Db.getConnection();
			// This local exception shadows the field for steps 1 to 5, and its dump of dbv.running
			// is taken when esegui starts.
			Exception excLock = new Exception("Impossibile apportare le modifiche\n" + 
					DebugFastUtils.dumpAsString(dbv.running)
					);
			// Step 1 creates the model header and row tables, the document header and row tables
			// and the deadline table, then links them with foreign keys. Example: stored version 0
			// runs every step, while stored version 3 skips steps 1 to 3 and starts at 4.
			int id = 1;
			if (dbv.getVersion() < id) {
				if (!dbv.prenotaChanges(conn)) throw excLock;

				// The existTable guard leaves a table that is already present untouched, whatever
				// its columns, so only missing tables are created and the step can be repeated
				// after a partial run.
				if (!dbu.existTable(conn, "doc_ricorrenti_modelli")) {
					dbu.tryExecQuery(conn, 
							"CREATE TABLE `doc_ricorrenti_modelli` (\n" +
							"	`id` INT NOT NULL AUTO_INCREMENT,\n" +
							"	`descrizione` VARCHAR(250) NULL,\n" +
							"	`tipo_doc` VARCHAR(10) NULL,\n" +
							" `data` TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP, \n" + 
							"	`data_inizio` DATE NULL,\n" +
							"	`tipo_ricorrenza` CHAR(1) NULL,\n" +
							"	`numero_ricorrenza` SMALLINT NULL,\n" +
							"	`flag_fine_mese` CHAR(1) NULL,\n" +
							"	`flag_periodo_riferimento` CHAR(1) NULL,\n" +
							"	`numero_occorrenze` SMALLINT NULL,\n" +
							"	`data_fine` DATE NULL,\n" +
							"	`serie_numerazione` CHAR(1) NULL,\n" +
							"	`tipo_pagamento` VARCHAR(35) NULL,\n" +
							"	`avvisa_entro_gg` SMALLINT NULL,\n" +
							"	`avvisa_dopo_gg` SMALLINT NULL,\n" +
							"	`note_pagamento` TEXT NULL,\n" +
							"	`giorno_pagamento` TINYINT NULL,\n" + 
		      				" `note` LONGTEXT NULL,\n" + 
		      				" `totale_imponibile` DECIMAL(15,2) NULL DEFAULT NULL,\n" + 
		      				" `totale_iva` DECIMAL(15,2) NULL DEFAULT NULL,\n" + 
		      				" `totale` DECIMAL(15,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto1` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto2` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto3` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `riferimento` VARCHAR(255) NULL DEFAULT NULL,\n" + 
		      				" `spese_trasporto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `spese_incasso` DECIMAL(15,5) NULL DEFAULT NULL,\n" +
		      				" `agente_codice` INT(11) NULL DEFAULT NULL,\n" + 
		      				" `agente_percentuale` DECIMAL(5,2) NULL DEFAULT '0.00',\n" + 
		      				" `prezzi_ivati` CHAR(1) NOT NULL DEFAULT 'N',\n" + 
		      				" `sconto` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_imponibile_pre_sconto` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_ivato_pre_sconto` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_da_pagare_finale` DECIMAL(15,5) NULL DEFAULT NULL,\n" +
							"	PRIMARY KEY (`id`)\n" +
							")\n" +
							"COLLATE='utf8_general_ci'\n" +
							"ENGINE=InnoDB;", 
							false);
				}

				if (!dbu.existTable(conn, "doc_ricorrenti_modelli_righe")) {
					dbu.tryExecQuery(conn, 
							"CREATE TABLE `doc_ricorrenti_modelli_righe` (\n" +
							"	`id` INT NOT NULL AUTO_INCREMENT,\n" +
		      				" `id_padre` INT(11) NOT NULL,\n" + 
		      				" `riga` INT(10) UNSIGNED NOT NULL DEFAULT '0',\n" + 
		      				" `codice_articolo` VARCHAR(20) NULL DEFAULT NULL,\n" + 
		      				" `descrizione` LONGTEXT NULL,\n" + 
		      				" `is_descrizione` CHAR(1) NOT NULL DEFAULT 'N',\n" + 
		      				" `um` CHAR(3) NULL DEFAULT NULL,\n" + 
		      				" `quantita` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `iva` CHAR(3) NULL DEFAULT NULL,\n" + 
		      				" `sconto1` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto2` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `flag_ritenuta` CHAR(1) NULL DEFAULT 'S',\n" + 
		      				" `flag_rivalsa` CHAR(1) NULL DEFAULT 'S',\n" + 
		      				" `provvigione` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `iva_deducibile` DOUBLE(5,2) NULL DEFAULT '100.00',\n" + 
		      				" `prezzo_ivato` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `arrotondamento_parametro` VARCHAR(4) NULL DEFAULT '0',\n" + 
		      				" `arrotondamento_tipo` VARCHAR(4) NULL DEFAULT '',\n" + 
		      				" `totale_ivato` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_imponibile` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `prezzo_netto_unitario` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `totale_imponibile_netto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `totale_iva_netto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `totale_ivato_netto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo_ivato_netto_unitario` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo_netto_totale` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo_ivato_netto_totale` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
							"	PRIMARY KEY (`id`)\n" +
							")\n" +
							"COLLATE='utf8_general_ci'\n" +
							"ENGINE=InnoDB;", 
							false);
				}
				// doc_ricorrenti repeats the model columns and adds id_clifor, which is NOT NULL,
				// so every header row must name one.
				if (!dbu.existTable(conn, "doc_ricorrenti")) {
					dbu.tryExecQuery(conn, 
							"CREATE TABLE `doc_ricorrenti` (\n" +
							"	`id` INT NOT NULL AUTO_INCREMENT,\n" +
							"	`descrizione` VARCHAR(250) NULL,\n" +
							"	`id_clifor` INT(10) UNSIGNED NOT NULL,\n" + 
							"	`tipo_doc` VARCHAR(10) NULL,\n" +
							" `data` TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP, \n" + 
							"	`data_inizio` DATE NULL,\n" +
							"	`tipo_ricorrenza` CHAR(1) NULL,\n" +
							"	`numero_ricorrenza` SMALLINT NULL,\n" +
							"	`flag_fine_mese` CHAR(1) NULL,\n" +
							"	`flag_periodo_riferimento` CHAR(1) NULL,\n" +
							"	`numero_occorrenze` SMALLINT NULL,\n" +
							"	`data_fine` DATE NULL,\n" +
							"	`serie_numerazione` CHAR(1) NULL,\n" +
							"	`tipo_pagamento` VARCHAR(35) NULL,\n" +
							"	`avvisa_entro_gg` SMALLINT NULL,\n" +
							"	`avvisa_dopo_gg` SMALLINT NULL,\n" +
							"	`note_pagamento` TEXT NULL,\n" +
							"	`giorno_pagamento` TINYINT NULL,\n" + 
		      				" `note` LONGTEXT NULL,\n" + 
		      				" `totale_imponibile` DECIMAL(15,2) NULL DEFAULT NULL,\n" + 
		      				" `totale_iva` DECIMAL(15,2) NULL DEFAULT NULL,\n" + 
		      				" `totale` DECIMAL(15,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto1` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto2` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto3` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `riferimento` VARCHAR(255) NULL DEFAULT NULL,\n" + 
		      				" `spese_trasporto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `spese_incasso` DECIMAL(15,5) NULL DEFAULT NULL,\n" +
		      				" `agente_codice` INT(11) NULL DEFAULT NULL,\n" + 
		      				" `agente_percentuale` DECIMAL(5,2) NULL DEFAULT '0.00',\n" + 
		      				" `prezzi_ivati` CHAR(1) NOT NULL DEFAULT 'N',\n" + 
		      				" `sconto` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_imponibile_pre_sconto` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_ivato_pre_sconto` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_da_pagare_finale` DECIMAL(15,5) NULL DEFAULT NULL,\n" +
							"	PRIMARY KEY (`id`)\n" +
							")\n" +
							"COLLATE='utf8_general_ci'\n" +
							"ENGINE=InnoDB;", 
							false);
				}

				if (!dbu.existTable(conn, "doc_ricorrenti_righe")) {
					dbu.tryExecQuery(conn, 
							"CREATE TABLE `doc_ricorrenti_righe` (\n" +
							"	`id` INT NOT NULL AUTO_INCREMENT,\n" +
		      				" `id_padre` INT(11) NOT NULL,\n" + 
		      				" `riga` INT(10) UNSIGNED NOT NULL DEFAULT '0',\n" + 
		      				" `codice_articolo` VARCHAR(20) NULL DEFAULT NULL,\n" + 
		      				" `descrizione` LONGTEXT NULL,\n" + 
		      				" `is_descrizione` CHAR(1) NOT NULL DEFAULT 'N',\n" + 
		      				" `um` CHAR(3) NULL DEFAULT NULL,\n" + 
		      				" `quantita` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `iva` CHAR(3) NULL DEFAULT NULL,\n" + 
		      				" `sconto1` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `sconto2` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `flag_ritenuta` CHAR(1) NULL DEFAULT 'S',\n" + 
		      				" `flag_rivalsa` CHAR(1) NULL DEFAULT 'S',\n" + 
		      				" `provvigione` DECIMAL(5,2) NULL DEFAULT NULL,\n" + 
		      				" `iva_deducibile` DOUBLE(5,2) NULL DEFAULT '100.00',\n" + 
		      				" `prezzo_ivato` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `arrotondamento_parametro` VARCHAR(4) NULL DEFAULT '0',\n" + 
		      				" `arrotondamento_tipo` VARCHAR(4) NULL DEFAULT '',\n" + 
		      				" `totale_ivato` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `totale_imponibile` DECIMAL(15,5) NOT NULL DEFAULT '0.00000',\n" + 
		      				" `prezzo_netto_unitario` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `totale_imponibile_netto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `totale_iva_netto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `totale_ivato_netto` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo_ivato_netto_unitario` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo_netto_totale` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
		      				" `prezzo_ivato_netto_totale` DECIMAL(15,5) NULL DEFAULT NULL,\n" + 
							"	PRIMARY KEY (`id`)\n" +
							")\n" +
							"COLLATE='utf8_general_ci'\n" +
							"ENGINE=InnoDB;", 
							false);
				}
				
				// id_doc_ricorrente is the column that the fk_doc_ric_scadenze constraint below
				// ties to doc_ricorrenti.
				if (!dbu.existTable(conn, "doc_ricorrenti_scadenze")) {
					dbu.tryExecQuery(conn, 
							"CREATE TABLE `doc_ricorrenti_scadenze` (\n" +
							"	`id` INT NOT NULL AUTO_INCREMENT,\n" +
							"	`id_doc_ricorrente` INT NULL,\n" + 
							"	`data` DATE NULL DEFAULT NULL,\n" + 
							"	`numero` INT NULL,\n" + 
							"	`totale` INT NULL,\n" + 
							"	`id_doc_generato` INT NULL DEFAULT NULL,\n" + 
		      				" `ts_doc_generato` TIMESTAMP NULL DEFAULT NULL,\n" + 
							"	PRIMARY KEY (`id`)\n" +
							")\n" +
							"COLLATE='utf8_general_ci'\n" +
							"ENGINE=InnoDB;", 
							false);
				}

				// foreign key aggiunte solo se non già presenti nella definizione della tabella
				String create = "";
				// SHOW CREATE TABLE returns one row whose "Create Table" value holds the full DDL,
				// and searching it for the constraint name decides whether the key exists. If the
				// query fails or returns no row, create becomes empty and the ALTER is attempted
				// anyway.
				try {
					create = cu.s(dbu.getListMap( conn, "show create table doc_ricorrenti_modelli_righe").get(0).get("Create Table"));
				} catch (Exception e) {
					create = "";
				}
				// Keys are added only after all five tables exist because each one references a
				// parent created above. With ON DELETE CASCADE, deleting a doc_ricorrenti_modelli
				// row also deletes its doc_ricorrenti_modelli_righe rows.
				if (create.indexOf("fk_doc_ric_mod_righe") < 0 ) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti_modelli_righe`\n" +
							"	ADD CONSTRAINT `fk_doc_ric_mod_righe` FOREIGN KEY (`id_padre`) REFERENCES `doc_ricorrenti_modelli` (`id`) ON UPDATE CASCADE ON DELETE CASCADE;", false);
				}
				try {
					create = cu.s(dbu.getListMap( conn, "show create table doc_ricorrenti_righe").get(0).get("Create Table"));
				} catch (Exception e) {
					create = "";
				}
				if (create.indexOf("fk_doc_ric_righe") < 0 ) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti_righe`\n" +
							"	ADD CONSTRAINT `fk_doc_ric_righe` FOREIGN KEY (`id_padre`) REFERENCES `doc_ricorrenti` (`id`) ON UPDATE CASCADE ON DELETE CASCADE;", false);
				}
				try {
					create = cu.s(dbu.getListMap( conn, "show create table doc_ricorrenti_scadenze").get(0).get("Create Table"));
				} catch (Exception e) {
					create = "";
				}
				if (create.indexOf("fk_doc_ric_scadenze") < 0 ) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti_scadenze`\n" +
							"	ADD CONSTRAINT `fk_doc_ric_scadenze` FOREIGN KEY (`id_doc_ricorrente`) REFERENCES `doc_ricorrenti` (`id`) ON UPDATE CASCADE ON DELETE CASCADE;", false);
				}

				// The version is written before the reservation is released, so a process that
				// takes the reservation next already sees this step as done.
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
			}
			// Step 2 adds data_doc to both header tables and data_ultima_scadenza to
			// doc_ricorrenti only.
			id = 2;
			if (dbv.getVersion() < id) {
				if (!dbv.prenotaChanges(conn)) throw excLock;
				// Each column is checked on its own, so a run that stopped halfway adds the rest.
				if (!dbu.existColumn(conn, "doc_ricorrenti_modelli", "data_doc")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti_modelli`\n" +
							"	ADD COLUMN `data_doc` CHAR(1) NULL");
				}
				if (!dbu.existColumn(conn, "doc_ricorrenti", "data_doc")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti`\n" +
							"	ADD COLUMN `data_doc` CHAR(1) NULL");
				}
				if (!dbu.existColumn(conn, "doc_ricorrenti", "data_ultima_scadenza")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti`\n " +
							"ADD COLUMN `data_ultima_scadenza` DATE NULL");
				}
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
			}
			
			id = 3;
			if (dbv.getVersion() < id) {
				if (!dbv.prenotaChanges(conn)) throw excLock;
				// Only the first column is checked, and the ALTER adds both at once, so the
				// presence of avvisa_contratto_entro_gg is taken to mean avvisa_contratto_dopo_gg
				// exists too.
				if (!dbu.existColumn(conn, "doc_ricorrenti_modelli", "avvisa_contratto_entro_gg")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti_modelli`\n" +
							"	ADD COLUMN `avvisa_contratto_entro_gg` SMALLINT NULL,\n"+
							"	ADD COLUMN `avvisa_contratto_dopo_gg` SMALLINT NULL\n"
					);
				}
				// Same rule as above, applied to the document headers.
				if (!dbu.existColumn(conn, "doc_ricorrenti", "avvisa_contratto_entro_gg")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti`\n" +
							"	ADD COLUMN `avvisa_contratto_entro_gg` SMALLINT NULL,\n"+
							"	ADD COLUMN `avvisa_contratto_dopo_gg` SMALLINT NULL\n"
					);
				}
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
			}
			
			// Both columns are placed AFTER `id`, so the one added second lands directly after id.
			// With both missing, the order becomes id, id_successivo, id_precedente.
			id = 4;
			if (dbv.getVersion() < id) {
				if (!dbv.prenotaChanges(conn)) throw excLock;
				if (!dbu.existColumn(conn, "doc_ricorrenti", "id_precedente")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti`\n" +
							"	ADD COLUMN `id_precedente` INT(11) NULL DEFAULT NULL AFTER `id`");
				}
				if (!dbu.existColumn(conn, "doc_ricorrenti", "id_successivo")) {
					dbu.tryExecQuery(conn, 
							"ALTER TABLE `doc_ricorrenti`\n" +
							"	ADD COLUMN `id_successivo` INT(11) NULL DEFAULT NULL AFTER `id`");
				}
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
			}
			// Step 5 adds id_dest_diversa to doc_ricorrenti only; the model table does not get it.
			id = 5;
			if (dbv.getVersion() < id) {
				if (!dbv.prenotaChanges(conn)) throw excLock;
				if (!dbu.existColumn(conn, "doc_ricorrenti", "id_dest_diversa")) {
					dbu.tryExecQuery(conn, "ALTER TABLE `doc_ricorrenti` ADD COLUMN `id_dest_diversa` INT NULL DEFAULT NULL");
				}
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
			}

			// Runs through sql with timeout 30, so the version check, the update, the version
			// write and the reservation release commit together. Rows already set to '*' are
			// simply rewritten.
			sql(conn, 6,
					"update doc_ricorrenti set serie_numerazione = '*' where tipo_doc = 'FP'");

			// Same change for the model table; as step 7 it runs only after step 6 has been
			// recorded.
			sql(conn, 7,
					"update doc_ricorrenti_modelli set serie_numerazione = '*' where tipo_doc = 'FP'");
			
			
			// Closed here on success; the finally block closes it again and swallows any error
			// from that second close.
			conn.close();
			return true;
		} catch (Exception ex) {
			try {
				// Rollback discards uncommitted work left by sql after it set autocommit off;
				// setAutoCommit(true) then makes rimuoviPrenotazioneChanges take effect without a
				// further commit.
				conn.rollback();
				conn.setAutoCommit(true);
				dbv.rimuoviPrenotazioneChanges(conn);
			} catch (Exception ey) {
			}
			throw ex;
		} finally {
			try {
				if (conn != null) conn.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Uses a timeout of 30 for the reservation; the null fallback in the other overload applies
	 * only to callers that pass null explicitly.
	 */
	private void sql(Connection conn, int id, String ...sql) throws SQLException, Exception {
		sql(conn, id, 30, sql);
	}
	
	/**
	 * Applies one numbered step made of one or more statements, in array order.
	 */
	private void sql(Connection conn, int id, Integer timeout, String ...sql) throws SQLException, Exception {
		lastId = id;
		if (dbv.getVersion() < id) {
			// A false result means the reservation could not be had; the field excLock is thrown,
			// and nothing has been run or recorded for this step.
			if (!dbv.prenotaChanges(conn, timeout == null ? 300 : timeout)) throw excLock;
			// ricontrollo dopo aver ottenuto la prenotazione
			if (dbv.getVersion() < id) {
				// With autocommit off, the statements, the new version and the release of the
				// reservation are committed together by the commit below.
				conn.setAutoCommit(false);
				System.out.println("DbVersionChanges " + DebugFastUtils.dumpAsString(dbv.running));
				for(String nsql : sql) {
					try {
						dbu.tryExecQuery(conn, nsql, false);
					} catch (SQLException sqle) {
						System.out.println("DbVersionChanges sql (id:" + id + ") errcode:" + sqle.getErrorCode() + " sqlstate:" + sqle.getSQLState() + " msg:" + sqle.getMessage());
						// MySQL error 1060 reports a duplicate column and 1050 an existing table,
						// so these are skipped and the step still counts as applied. Any other
						// code is rethrown, leaving the transaction for esegui's catch to roll
						// back.
						if (
								sqle.getErrorCode() == 1060 || sqle.getErrorCode() == 1050
								) {
							// Colonna o tabella già esistente
						} else {
							throw sqle;
						}
					}
				}
				// Reached only when no statement failed with an error other than 1060 or 1050.
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
				conn.commit();
			}
		}
	}
	
	/**
	 * Like sql, but every statement error is printed and ignored, so the step is always recorded
	 * once reached. It does not update lastId.
	 */
	private void sqlIgnoreExc(Connection conn, int id, Integer timeout, String ...sql) throws SQLException, Exception {
		if (dbv.getVersion() < id) {
			if (!dbv.prenotaChanges(conn, timeout == null ? 300 : timeout)) throw excLock;
			// ricontrollo dopo aver ottenuto la prenotazione
			if (dbv.getVersion() < id) {
				conn.setAutoCommit(false);
				System.out.println("DbVersionChanges " + DebugFastUtils.dumpAsString(dbv.running));
				for(String nsql : sql) {
					try {
						dbu.tryExecQuery(conn, nsql, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The version is written even if every statement failed, so this step will not run
				// again.
				dbv.setVersion(conn, id);
				dbv.rimuoviPrenotazioneChanges(conn);
				conn.commit();
			}
		}
	}

}
